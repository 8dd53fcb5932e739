/*
 * Extends the install input with the runtime parameters of one install session: timeouts,
 * interval, OTA unit size, ack flag, battery threshold, task id and the file to transfer. The
 * constructor first fills in defaults. It then copies address, version, rule, front mode, channel,
 * silent flag and path from the given input bean, stopping early when the input, its address or
 * its version is missing. Timeouts are stored in seconds; getAppWaitTimeout and
 * getDeviceRestartTimeout convert them to milliseconds, while the negotiation string reports the
 * raw seconds. The interval can only be changed when the copied rule allows device values.
 */
package com.hihonor.accessory.install.bean;

import com.hihonor.accessory.install.InstallCallbackWrapper;
import com.hihonor.basemodule.log.LogUtil;

import accessory.AccessoryOucUtils;

import java.io.File;

/**
 * installation context
 */
public class AccInstallContextBean extends AccInstallInputBean {
    private static final String TAG = "ins:ContextBean:";
    /**
     * Kept as the interval unless setInterval is allowed by the rule to replace it.
     */
    private static final int INTERVAL_DEFAULT = 20;
    private static final int BATTERY_THRESHOLD_DEFAULT = 30;
    /**
     * Initial value of reportUpgradeProgress until setReportUpgradeProgress is called.
     */
    private static final int PROGRESS_DEFAULT = -1;
    /**
     * In seconds; getAppWaitTimeout turns this default of 30 into 30000 milliseconds.
     */
    private static final int WAIT_DEVICE_TIME_OUT = 30;

    private InstallCallbackWrapper callback;
    private short appWaitTimeout;
    private short deviceRestartTime;
    private short interval;
    private short otaUnitSize;
    /**
     * The constructor never sets this, so it stays 0 until setDeviceRestartTimeout is called;
     * getDeviceRestartTime falls back to it.
     */
    private short deviceRestartTimeout;
    private byte ackEnable;
    private int taskId;
    private int batteryThreshold;
    private int reportUpgradeProgress;
    /**
     * Caches the transfer file's length once a positive value has been read; 0 means the length is
     * not yet known.
     */
    private long transferFileLength;

    /**
     * Created only when the input bean has a non-empty path; otherwise it stays null.
     */
    private File transferFile;

    /**
     * constructor
     */
    public AccInstallContextBean(AccInstallInputBean superBean) {
        appWaitTimeout = WAIT_DEVICE_TIME_OUT;
        deviceRestartTime = 0;
        interval = INTERVAL_DEFAULT;
        ackEnable = 0;
        batteryThreshold = BATTERY_THRESHOLD_DEFAULT;
        reportUpgradeProgress = PROGRESS_DEFAULT;
        transferFileLength = 0;

        // The defaults above are already in place, so an early return leaves a bean with no
        // address, version, rule or path. Without a rule, setInterval has no effect.
        if (null == superBean) {
            LogUtil.logDebug("ACC_OUC", TAG + "superBean is null.");
            return;
        }
        if (AccessoryOucUtils.isEmpty(superBean.getAddress())) {
            LogUtil.logError("ACC_OUC", TAG + "superBean address is null.");
            return;
        }
        setAddress(superBean.getAddress());

        // Reached only with a non-empty address; an empty version returns before rule, mode,
        // channel, silent flag and path are copied.
        if (AccessoryOucUtils.isEmpty(superBean.getVersion())) {
            LogUtil.logError("ACC_OUC", TAG + "superBean version is null.");
            return;
        }
        setVersion(superBean.getVersion());

        if (null != superBean.getRule()) {
            setRule(superBean.getRule());
        }

        // Front mode and the silent-upgrade flag are copied unconditionally. Rule and channel are
        // copied only when non-null, so a null channel leaves the inherited BT default in place.
        setFrontMode(superBean.isFrontMode());
        if (null != superBean.getTransChannelType()) {
            setTransChannelType(superBean.getTransChannelType());
        }

        setTriggersBySilentUpgrade(superBean.isTriggersBySilentUpgrade());

        if (!AccessoryOucUtils.isEmpty(superBean.getPath())) {
            setPath(superBean.getPath());
            transferFile = new File(superBean.getPath());
        }
    }

    public byte getAckEnable() {
        return ackEnable;
    }

    /**
     * getAppWaitTimeout
     *
     * @return appWaitTimeout milliseconds
     */
    public int getAppWaitTimeout() {
        // Stored as seconds in a short; the default 30 gives 30000. The largest short, 32767,
        // gives 32767000, which still fits in an int.
        return appWaitTimeout * 1000;
    }

    public int getBatteryThreshold() {
        return batteryThreshold;
    }

    public InstallCallbackWrapper getCallback() {
        return callback;
    }

    /**
     * getDeviceRestartTime
     *
     * @return deviceRestartTime || deviceRestartTimeout
     */
    public short getDeviceRestartTime() {
        // deviceRestartTime defaults to 0; when it was not set, report deviceRestartTimeout instead
        if (deviceRestartTime == 0) {
            return deviceRestartTimeout;
        }
        return deviceRestartTime;
    }

    /**
     * getDeviceRestartTimeout
     *
     * @return deviceRestartTimeout milliseconds
     */
    public int getDeviceRestartTimeout() {
        return deviceRestartTimeout * 1000;
    }

    public short getInterval() {
        return interval;
    }

    public short getOtaUnitSize() {
        return otaUnitSize;
    }

    /**
     * getOtaUpdateParameterNegString
     *
     * @return app_wait_Timeout + device_restart_Timeout + ota_unit_size + interval + ack_enable
     */
    public String getOtaUpdateParameterNegString() {
        // These are the raw stored numbers, so timeouts appear in seconds here, unlike the values
        // from getAppWaitTimeout and getDeviceRestartTimeout.
        return "app_wait_Timeout:" + appWaitTimeout + " device_restart_Timeout:"
                + deviceRestartTimeout + " ota_unit_size:" + otaUnitSize
                + " interval:" + interval + " ack_enable:" + ackEnable;
    }

    public int getReportUpgradeProgress() {
        return reportUpgradeProgress;
    }

    public int getTaskId() {
        return taskId;
    }

    public File getTransferFile() {
        return transferFile;
    }

    /**
     * get the file size of being transferred
     *
     * @return length of the file need to transfer
     */
    public long getTransferFileSize() {
        // Once a positive length is cached, later calls skip the file system. A missing or empty
        // file is checked again on every call, because 0 is never cached.
        if (transferFileLength > 0) {
            return transferFileLength;
        }
        if (transferFile == null) {
            LogUtil.logError("ACC_OUC", TAG + " transferFile is null.");
            return 0;
        }
        if (!transferFile.exists()) {
            LogUtil.logError("ACC_OUC", TAG + " transferFile is not exists.");
            return 0;
        }
        // File.length() returns 0 when the file is missing or its length cannot be read, which
        // leaves the cache unset.
        transferFileLength = transferFile.length();
        return transferFileLength;
    }

    public void setAckEnable(byte ackEnable) {
        this.ackEnable = ackEnable;
    }

    public void setAppWaitTimeout(short appWaitTimeout) {
        this.appWaitTimeout = appWaitTimeout;
    }

    public void setBatteryThreshold(int batteryThreshold) {
        this.batteryThreshold = batteryThreshold;
    }

    public void setCallback(InstallCallbackWrapper callback) {
        this.callback = callback;
    }

    public void setDeviceRestartTime(short deviceRestartTime) {
        this.deviceRestartTime = deviceRestartTime;
    }

    public void setDeviceRestartTimeout(short deviceRestartTimeout) {
        this.deviceRestartTimeout = deviceRestartTimeout;
    }

    public void setInterval(short interval) {
        // A bean built without a rule, for example from a null or incomplete input, ignores every
        // interval update and keeps INTERVAL_DEFAULT.
        if (super.getRule() == null) {
            return;
        }
        // the device value is only taken when the rule allows it
        if (super.getRule().isUseDevice090204IntervalValue()) {
            this.interval = interval;
            return;
        }
    }

    public void setOtaUnitSize(short otaUnitSize) {
        this.otaUnitSize = otaUnitSize;
    }

    public void setReportUpgradeProgress(int reportUpgradeProgress) {
        this.reportUpgradeProgress = reportUpgradeProgress;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
