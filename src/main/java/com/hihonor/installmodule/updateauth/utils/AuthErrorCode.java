/*
 * Lists the result codes of the upgrade authorization flow, each pairing a numeric code with an
 * info string; SUCCESS is 0 and every failure code is negative.
 */
package com.hihonor.installmodule.updateauth.utils;

import androidx.annotation.NonNull;

/**
 * 升级鉴权流程的错误码：
 * 【-310～-315】服务器端鉴权错误码；
 * 【-320～-321】本地端鉴权错误码；
 *
 */
public enum AuthErrorCode {
    SUCCESS(0, "SUCCESS"),

    /**
     * 网络异常
     */
    SERVER_AUTH_NON_NET(-310, "SERVER_AUTH_NON_NET"),

    /**
     * 服务器响应失败
     */
    SERVER_AUTH_REQUEST_ERROR(-311, "SERVER_AUTH_REQUEST_ERROR"),

    /**
     * 系统异常
     */
    SERVER_AUTH_SYS_ERROR(-312, "SERVER_AUTH_SYS_ERROR"),

    /**
     * 参数异常
     */
    SERVER_AUTH_PARAM_ERROR(-314, "SERVER_AUTH_GET_PARAM_ERROR"),

    /**
     * 服务器未授权
     */
    SERVER_AUTH_FAIL(-313, "SERVER_AUTH_FAIL"),

    /**
     * 服务器端，保存鉴权结果异常
     */
    SERVER_AUTH_SAVE_RESULT_ERROR(-315, "SERVER_AUTH_SAVE_RESULT_ERROR"),

    /**
     * 检测服务器鉴权结果，失败
     */
    LOCAL_AUTH_INVALID(-320, "LOCAL_AUTH_INVALID"),

    /**
     * 本地鉴权时，发生系统异常
     */
    LOCAL_AUTH_SYS_ERROR(-321, "LOCAL_AUTH_SYS_ERROR");

    /**
     * Enum order is declaration order, so ordinal() and compareTo() do not follow these numbers:
     * -314 is declared before -313.
     */
    private final int code;
    private final String info;

    AuthErrorCode(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins the constant name, the code and the info, e.g. "SERVER_AUTH_PARAM_ERROR=code:
        // -314, info: SERVER_AUTH_GET_PARAM_ERROR", since the info string need not equal name().
        return name() + "=code: " + code + ", info: " + info;
    }
}
