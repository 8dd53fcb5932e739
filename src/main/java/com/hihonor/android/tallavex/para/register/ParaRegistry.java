package com.hihonor.android.tallavex.para.register;

public class ParaRegistry {
}
