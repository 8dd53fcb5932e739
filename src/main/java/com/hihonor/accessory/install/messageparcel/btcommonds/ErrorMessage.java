/*
 * Decodes an error reply holding one integer code under tag 0x7F, logs it and exposes it through
 * getErrorCode; nothing beyond the base parcel is written when sent.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * Error_Code
 *
 */
public class ErrorMessage extends AbstractMessageParcel {
    private static final byte ERROR_TAG = 0x7F;

    private static final String LOG_PREFIX = "ins:MesParcel0908:";

    /**
     * Stays 0 when the reply carries no error tag, so a value of 0 cannot tell an absent code from
     * a zero code.
     */
    private int errorCode;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        byte tag = input.readTag();
        while (tag != 0) {
            switch (tag) {
                case ERROR_TAG:
                    errorCode = input.readIntField();
                    LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "ERROR_TAG:" + errorCode);
                    break;
                default:
                    // Any other tag is skipped, so extra fields around the error code don't stop
                    // it being read.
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

    public int getErrorCode() {
        return errorCode;
    }
}
