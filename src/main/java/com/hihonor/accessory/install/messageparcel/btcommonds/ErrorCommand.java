/*
 * Decodes an incoming message, keeping only the four-byte error code found under tag 0x7f. It
 * serializes to zero bytes, since computeSize and writeTo add nothing to the base class.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * Error message
 */
public class ErrorCommand extends AbstractMessageParcel {
    private static final String LOG_TAG3 = "ins:MesParcel0907:";

    private static final byte TAG_ERROR = 0x7f;

    private int errorCode;

    @Override
    protected int computeSize() {
        return super.computeSize();
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        int tag;
        while (true) {
            tag = input.readTag();
            if (tag == 0) {
                break;
            }
            if (tag == TAG_ERROR) {
                errorCode = input.readIntField();
                LogUtil.logInfo("ACC_OUC", LOG_TAG3 + "ERROR_TAG:" + errorCode);
                // This break leaves the while loop, not just the if, so reading stops at the first
                // error code and any fields after it stay unread.
                break;
            }
            // Other tags have their varint length read and their body passed over.
            input.skipField();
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
