package com.hihonor.android.tallavex.para;

public class ParaNetworkJobService {
}
