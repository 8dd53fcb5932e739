package com.hihonor.android.tallavex.para.result;

public class ParaResultHandler {
}
