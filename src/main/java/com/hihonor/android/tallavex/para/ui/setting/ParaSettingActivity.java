package com.hihonor.android.tallavex.para.ui.setting;

public class ParaSettingActivity {
}
