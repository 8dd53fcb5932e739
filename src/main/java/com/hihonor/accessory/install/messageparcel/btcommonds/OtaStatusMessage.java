/*
 * Sends one integer OTA status under tag 0x7F, set through setOtaStatus; on receipt it only logs
 * and reads nothing.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * OTA upgrade status transmission message
 */
public class OtaStatusMessage extends AbstractMessageParcel {
    private static final byte OTA_STATUS_TAG = 0x7F;

    private static final String LOG_PREFIX = "ins:MesParcel090A:";

    /**
     * Sent as 0 unless setOtaStatus runs before writeTo.
     */
    private int otaStatus;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        // The fixed 32-bit size matches the single writeIntField call in writeTo.
        size += OutputByteBufferNano.computeFixed32Size();
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        // The input is not consumed, so otaStatus keeps whatever was last set.
        LogUtil.logInfo("ACC_OUC", LOG_PREFIX +
                "APP_OTA_STATUS_TAG.");
        return this;
    }

    @Override
    public void writeTo(OutputByteBufferNano output) throws IOException {
        super.writeTo(output);
        output.writeIntField(OTA_STATUS_TAG, otaStatus);
    }

    public void setOtaStatus(int otaStatus) {
        this.otaStatus = otaStatus;
    }
}
