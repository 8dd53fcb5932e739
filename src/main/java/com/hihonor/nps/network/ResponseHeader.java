/*
 * Gson fills the code and description from the reply's header; the class has no setters, so its
 * values come only from deserialization.
 */
package com.hihonor.nps.network;

import com.google.gson.annotations.SerializedName;

/**
 * The header of a survey-server reply envelope: its result code and description.
 */
public class ResponseHeader {
    @SerializedName("code")
    private int code;

    @SerializedName("description")
    private String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
