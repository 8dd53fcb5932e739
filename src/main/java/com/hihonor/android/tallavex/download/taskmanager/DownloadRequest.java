package com.hihonor.android.tallavex.download.taskmanager;

/**
 * One file of a Cloud ROM extension handed to the download task manager.
 */
public class DownloadRequest {
}
