/*
 * Gson reads the serverTime key as a raw string, with no parsing into a time value; toString
 * labels the object GetTimeResponse.
 */
package com.hihonor.nps.bean.response;

import com.google.gson.annotations.SerializedName;

public class ServerTimeResponse {
    @SerializedName("serverTime")
    private String serverTime;

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public String toString() {
        return "GetTimeResponse{" +
                "serverTime='" + serverTime + '\'' +
                '}';
    }
}
