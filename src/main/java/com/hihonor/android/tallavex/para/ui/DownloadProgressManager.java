package com.hihonor.android.tallavex.para.ui;

public class DownloadProgressManager {
}
