/*
 * Decodes the OTA parameters sent by the peer: four short values and an acknowledge flag, each
 * under its own tag, read in any order and logged as they arrive, then exposed through getters and
 * toString. Sending adds nothing beyond the base parcel, since computeSize and writeTo only defer
 * to AbstractMessageParcel.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * OTA parameter message
 */
public class OtaParamsMessage extends AbstractMessageParcel {
    private static final byte APP_WAIT_TIMEOUT_TAG = 0x01;

    private static final byte DEVICE_RESTART_TIMEOUT_TAG = 0x02;

    private static final byte OTA_UNIT_SIZE_TAG = 0x03;

    private static final byte INTERVAL_TAG = 0x04;

    private static final byte ACK_ENABLE_TAG = 0x05;

    private static final String LOG_PREFIX = "ins:MesParcel0902:";

    /**
     * The four shorts stay 0 when their tags are absent; their units are not interpreted anywhere
     * in this class.
     */
    private short appWaitTimeout;

    private short deviceRestartTimeout;

    private short otaUnitSize;

    private short interval;

    /**
     * Keeps 0 unless the acknowledge tag arrives; it is held as a signed byte, so a wire value of
     * 0xFF reads back as -1.
     */
    private byte ackEnable = 0;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        byte tag = input.readTag();
        // Tags are handled until readTag returns 0; a repeated tag overwrites the earlier value
        // and unknown tags are skipped.
        while (tag != 0) {
            switch (tag) {
                case APP_WAIT_TIMEOUT_TAG:
                    // The result is a signed short, so a value above 32767 shows as negative to
                    // callers, for example 0xFFFF as -1.
                    appWaitTimeout = input.readShortField();
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "APP_WAIT_TIMEOUT_TAG :"
                            + appWaitTimeout);
                    break;
                case DEVICE_RESTART_TIMEOUT_TAG:
                    deviceRestartTimeout = input.readShortField();
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "DEVICE_RESTART_TIMEOUT_TAG :"
                            + deviceRestartTimeout);
                    break;
                case OTA_UNIT_SIZE_TAG:
                    otaUnitSize = input.readShortField();
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "OTA_UNIT_SIZE_TAG :"
                            + otaUnitSize);
                    break;
                case INTERVAL_TAG:
                    interval = input.readShortField();
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "INTERVAL_TAG :"
                            + interval);
                    break;
                case ACK_ENABLE_TAG:
                    ackEnable = input.readByteField();
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "ACK_ENABLE_TAG :"
                            + ackEnable);
                    break;
                default:
                    input.skipField();
                    break;
            }
            tag = input.readTag();
        }
        return this;
    }

    @Override
    public void writeTo(OutputByteBufferNano output) throws IOException {
        super.writeTo(output);
    }

    public byte getAckEnable() {
        return ackEnable;
    }

    public short getAppWaitTimeout() {
        return appWaitTimeout;
    }

    public short getDeviceRestartTimeout() {
        return deviceRestartTimeout;
    }

    public short getInterval() {
        return interval;
    }

    public short getOtaUnitSize() {
        return otaUnitSize;
    }

    @Override
    public String toString() {
        // Lists all five fields with their current values, including the defaults for tags that
        // never arrived.
        return new StringBuffer().append("{appWaitTimeout:").append(appWaitTimeout)
                .append("},").append("{deviceRestartTimeout:").append(deviceRestartTimeout)
                .append("},").append("{otaUnitSize:").append(otaUnitSize).append("},")
                .append("{interval:").append(interval).append("},")
                .append("{ackEnable:").append(ackEnable)
                .append("},").toString();
    }
}
