/*
 * A bean with setters only and no getters. @Keep keeps the class and its member names through code
 * shrinking.
 */
package com.hihonor.downloadmodule.refreshurl;

import androidx.annotation.Keep;

/**
 * The file whose download URL is to be refreshed: package name, current URL and size in bytes.
 */
@Keep
public class DownloadObject {
    private String name;

    private String path;

    private long size;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
