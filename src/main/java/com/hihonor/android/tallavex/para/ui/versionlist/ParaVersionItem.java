package com.hihonor.android.tallavex.para.ui.versionlist;

public class ParaVersionItem {
}
