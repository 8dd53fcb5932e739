package com.hihonor.android.tallavex.check.model.result;

public class ParaResult {
}
