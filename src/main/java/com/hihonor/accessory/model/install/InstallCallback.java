/*
 * Receives per-device install progress and status updates, each keyed by device MAC and carrying
 * non-null callback info.
 */
package com.hihonor.accessory.model.install;

import androidx.annotation.NonNull;

import com.hihonor.accessory.install.bean.CallbackInfo;

/**
 * 安装回调
 */
public interface InstallCallback {
    void onProgress(String mac, int prg, @NonNull CallbackInfo updateInfo);
    void onStatus(String mac, int status, @NonNull CallbackInfo updateInfo);
}
