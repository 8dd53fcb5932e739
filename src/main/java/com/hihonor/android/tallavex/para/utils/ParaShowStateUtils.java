package com.hihonor.android.tallavex.para.utils;

public class ParaShowStateUtils {
}
