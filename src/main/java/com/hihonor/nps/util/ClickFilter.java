/*
 * Decides whether a click on a menu item or view comes too soon after the last accepted click on
 * the same key, so callers can drop it. Both paths keep the last accepted time per key in one
 * shared LRU cache, in milliseconds from System.nanoTime, and a click counts as a repeat when at
 * most 800 ms have passed. Null input is reported as a repeat.
 */
package com.hihonor.nps.util;

import android.util.LruCache;
import android.view.MenuItem;
import android.view.View;

import com.hihonor.basemodule.log.LogUtil;

/**
 * 防重复点击控制模块
 *
 */
public class ClickFilter {
    // 判定重复点击的时间间隔
    private static final int CLICK_INTERVAL_MS = 800;

    /**
     * Holds ten keys; an eleventh evicts the least recently used, and an evicted key's next click
     * is treated as a first click.
     */
    private static final LruCache<Integer, Long> lastClickTimes = new LruCache<>(10);

    public static boolean isDoubleClickMenuItem(MenuItem item) {
        boolean result = false;
        if (item != null) {
            // Menu items are keyed by hashCode in the same cache as view ids, so an equal hash and
            // view id share one entry.
            Integer viewId = item.hashCode();
            result = checkDoubleClick(true, viewId, CLICK_INTERVAL_MS);
        } else {
            // A null item returns true, so callers treat it as a click to ignore.
            result = true;
        }
        LogUtil.logDebug("NPS_OUC", "isDoubleClick result:%s", result);
        return result;
    }

    public static boolean isDoubleClickView(View view) {
        boolean result = false;
        if (view != null) {
            // Views sharing an id, including views with no id set, share one timing entry.
            Integer viewId = view.getId();
            Long lastClickTime = lastClickTimes.get(viewId);
            // nanoTime scaled to milliseconds is monotonic, so wall-clock changes do not shift the
            // gap.
            long currentTime = System.nanoTime() / 1000000;
            LogUtil.logDebug("NPS_OUC", "isDoubleClick view:%s, lastClickTime:%s,  currentTime:%s",
                    viewId, lastClickTime, currentTime);
            if (lastClickTime != null) {
                long gap = currentTime - lastClickTime;
                // Example: accepted at 1000 ms, a click at 1500 gives gap 500, a repeat, and 1000
                // stays stored; a click at 1900 gives 900, accepted and stored. Repeats never
                // refresh the time, so steady fast tapping still gets one click through per
                // interval.
                if (gap > CLICK_INTERVAL_MS) {
                    result = false;
                    lastClickTimes.put(viewId, currentTime);
                } else {
                    result = true;
                }
                LogUtil.logDebug("NPS_OUC", "isDoubleClick gap:%s, BREAK_TIME:%s", gap, CLICK_INTERVAL_MS);
            } else {
                // A first click for this key, or one after eviction, is accepted.
                result = false;
                lastClickTimes.put(viewId, currentTime);
            }

        } else {
            result = true;
        }
        LogUtil.logDebug("NPS_OUC", "isDoubleClick result:%s", result);
        return result;
    }

    /**
     * 根据控件ViewID和控制时间间隔判断控件是否被快节奏点击
     *
     * @param result      间隔未超出时返回的值
     * @param viewId      ViewID
     * @param clickGapMin 判断被快节奏点击的间隔
     * @return true：快节奏点击 false：正常速度点击
     */
    private static boolean checkDoubleClick(boolean result, Integer viewId, int clickGapMin) {
        // Same rule as isDoubleClickView, except that the passed result is returned when the gap
        // is within clickGapMin; isDoubleClickMenuItem passes true.
        Long lastClickTime = lastClickTimes.get(viewId);
        long currentTime = System.nanoTime() / 1000000;
        LogUtil.logDebug("NPS_OUC", "isDoubleClick view:%s, lastClickTime:%s,  currentTime:%s",
                viewId, lastClickTime, currentTime);
        if (lastClickTime != null) {
            long gap = currentTime - lastClickTime;
            // A gap exactly equal to clickGapMin still counts as a repeat.
            if (gap > clickGapMin) {
                result = false;
                lastClickTimes.put(viewId, currentTime);
            }
            LogUtil.logDebug("NPS_OUC", "isDoubleClick gap:%s, BREAK_TIME:%s", gap, clickGapMin);
        } else {
            result = false;
            lastClickTimes.put(viewId, currentTime);
        }
        return result;
    }
}
