/*
 * Gives each install stage the overall progress percentage, from 1 to 100, that a step reports as
 * the end of its stage; UNZIP and MERGE have separate values depending on whether the step runs
 * for the isOucProcess caller.
 */
package com.hihonor.dataupdate.action.install.steps;

/**
 * 资源更新相关action步骤进度
 */
public enum ActionEndProgress {
    PRE_INSTALL(1),
    AUTH(2),
    VERIFY_SIGN(3),
    VERIFY_VERSION(4),
    UNZIP(20),
    UNZIP_UN_CYCLE_CALL(30),
    MERGE(70),
    MERGE_UN_CYCLE_CALL(99),
    EFFECTIVE_FILE(71),
    NOTIFY_PRELOAD(100);

    private final int value;

    ActionEndProgress(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
