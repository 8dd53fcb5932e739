/*
 * Lists install outcomes, each pairing a numeric code with an info string: 0 for success and -330
 * to -339 for failures. Each outcome can be turned into a MergeResult for callers. The install
 * manager compares codes against SUCCESS to decide whether to abandon a session.
 */
package com.hihonor.installmodule.install;

import androidx.annotation.NonNull;

import merge.MergeResult;

public enum InstallErrorCode {
    // 安装成功
    SUCCESS(0, "SUCCESS"),
    // 访问zip失败
    ACCESS_ZIP_FILE_ERROR(-330, "ACCESS_ZIP_FILE_ERROR"),
    // 解析tag文件失败
    PARSE_TAG_FILE_ERROR(-331, "PARSE_TAG_FILE_ERROR"),
    // 签名校验失败
    VERIFY_SIGNATURE_ERROR(-332, "VERIFY_SIGNATURE_ERROR"),
    // 版本校验失败
    VERSION_AUTH_ERROR(-333, "VERSION_AUTH_ERROR"),
    // 解压缩空间不足
    UNZIP_SPACE_UN_ENOUGH(-334, "UNZIP_SPACE_UN_ENOUGH"),
    // 解压缩到目标文件夹失败
    UNZIP_TO_TARGET_ERROR(-335, "UNZIP_TO_TEMP_ERROR"),
    // 差量合并apk失败
    DIFF_MERGE_ERROR(-336, "DIFF_MERGE_ERROR"),
    // 系统差量合并失败
    DIFF_MERGE_SYSTEM_ERROR(-337, "DIFF_MERGE_SYSTEM_ERROR"),
    // 安装到目标位置失败
    INSTALL_TO_TARGET_ERROR(-338, "INSTALL_TO_TARGET_ERROR"),
    // 其他安装错误
    INSTALL_OTHER_ERROR(-339, "INSTALL_OTHER_ERROR");

    private final int code;
    private final String info;

    InstallErrorCode(int errorCode, String errorInfo) {
        code = errorCode;
        info = errorInfo;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    /**
     * A fresh MergeResult is built on each call, from this constant's code and info.
     */
    public MergeResult getValue() {
        return new MergeResult(code, info);
    }

    @NonNull
    @Override
    public String toString() {
        // For example SUCCESS prints as "SUCCESS=code: 0, info: SUCCESS".
        return name() + "=" + "code: " + code + ", info: " + info;
    }
}
