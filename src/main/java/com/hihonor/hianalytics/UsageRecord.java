/*
 * Holds one usage entry of name, time and count, where count stays 0 when the two-argument
 * constructor is used.
 */
package com.hihonor.hianalytics;

import android.text.TextUtils;

/**
 * 采集数据项
 *
 */
public class UsageRecord {

    private String name;

    private long count = 0;

    private long time;

    /**
     * 构造函数
     *
     * @param name 事件名称
     * @param time 事件发生时间
     */
    public UsageRecord(String name, long time) {
        this.name = name;
        this.time = time;
    }

    /**
     * 构造函数
     *
     * @param name 事件名称
     * @param time 事件发生时间
     * @param count 次数
     */
    public UsageRecord(String name, long time, long count) {
        this.name = name;
        this.time = time;
        this.count = count;
    }

    public String getName() {
        return this.name;
    }

    public long getCount() {
        return this.count;
    }

    public long getTime() {
        return this.time;
    }

    /**
     * A record is valid only with a non-empty name, a time above zero and a non-negative count;
     * e.g. time 0 or count -1 makes it invalid.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(this.name)) {
            return false;
        } else {
            return this.time > 0L && this.count >= 0L;
        }
    }
}
