/*
 * A plain holder whose four strings DownloadDataExt writes and reads in field order.
 */
package com.hihonor.downloadmodule;

/**
 * The request that refreshes a download URL: action type, server URL, headers as JSON text and
 * the JSON request body.
 */
public class RefreshDownloadUrlParams {
    public String actionType;

    public String url;

    public String headerParam;

    public String requestBody;
}
