/*
 * Keeps the code and text as public final fields; the text also goes to super, so getMessage
 * returns the same value.
 */
package com.hihonor.nps.webapi;

/**
 * A survey-server reply whose envelope carries an error code instead of success.
 */
public class WebServiceException extends Exception {
    public final int errorCode;

    public final String message;

    public WebServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }
}
