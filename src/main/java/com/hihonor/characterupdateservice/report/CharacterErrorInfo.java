/*
 * A mutable holder for one error report: a code, a message and a main package name. Until set,
 * they stay 0, null and null.
 */
package com.hihonor.characterupdateservice.report;

/**
 * A character update error to report: code, message and the main package it concerns.
 */
public class CharacterErrorInfo {
    private int errorCode;

    private String errorMsg;

    private String mainPackageName;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getMainPackageName() {
        return mainPackageName;
    }

    public void setMainPackageName(String mainPackageName) {
        this.mainPackageName = mainPackageName;
    }
}
