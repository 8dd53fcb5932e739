/*
 * Plain holder of three ints for one install, each 0 until set; type and reboot mode are written
 * through setters, and status and reboot mode are read back.
 */
package com.hihonor.android.tallavex.install.info;

/**
 * The state of one install: its update type (1 para, 2 hot patch, 3 COTA, 4 hot install ...),
 * its status (6 installed, 7 installed and waiting for reboot, 8 finished ...) and how the device
 * restarts after it (0 none, 1 restart, 2 reboot).
 */
public class UpgradeInfo {
    private int type;

    private int status;

    private int rebootType;

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public int getRebootType() {
        return rebootType;
    }

    public void setRebootType(int rebootType) {
        this.rebootType = rebootType;
    }
}
