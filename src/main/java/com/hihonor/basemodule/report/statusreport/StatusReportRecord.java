/*
 * A plain holder that StatusReportDao.queryAll fills from one table row. id is the row's _id, the
 * value deleteById takes to remove that row.
 */
package com.hihonor.basemodule.report.statusreport;

/**
 * One status report waiting to be sent: its row id, the report server URL and the JSON body.
 */
public class StatusReportRecord {
    private int id;

    private String url;

    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
