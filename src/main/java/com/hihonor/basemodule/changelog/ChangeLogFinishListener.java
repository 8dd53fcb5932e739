package com.hihonor.basemodule.changelog;

/**
 * ChangeLogFinishListener
 *
 */
public interface ChangeLogFinishListener {
    /**
     * onFinish
     */
    void onFinish();
}
