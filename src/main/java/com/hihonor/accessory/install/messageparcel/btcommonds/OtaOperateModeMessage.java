/*
 * Sends a single byte operating mode under tag 1, set through setOperateMode before writing;
 * incoming data is not parsed.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * OTA operation mode message
 */
public class OtaOperateModeMessage extends AbstractMessageParcel {
    private static final byte OTA_OPERATE_MODE_TAG = 1;

    private static final String LOG_PREFIX = "ins:MesParcel090D:";

    /**
     * Sent as 0 when setOperateMode is not called before writeTo.
     */
    private byte operateMode;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        // The default field size accounts for the one byte field that writeTo adds.
        size += OutputByteBufferNano.computeDefaultFieldSize();
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) {
        // Only logs; the input is left unread, so nothing here changes on receipt.
        LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "APP_OTA_OPERATE_MODE.");
        return this;
    }

    @Override
    public void writeTo(OutputByteBufferNano output) throws IOException {
        super.writeTo(output);
        output.writeByteField(OTA_OPERATE_MODE_TAG, operateMode);
    }

    public void setOperateMode(byte operateMode) {
        this.operateMode = operateMode;
    }
}
