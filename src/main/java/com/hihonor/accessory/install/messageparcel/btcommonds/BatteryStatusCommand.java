/*
 * Encodes an outgoing message made of an optional length-prefixed byte payload, a two-byte flags
 * field and a one-byte mode. Decodes an incoming message, keeping only a one-byte threshold and a
 * four-byte status code from it. Every field on the wire is one tag byte, a varint length and the
 * value bytes, with multi-byte values big-endian. The setters feed only writeTo and computeSize,
 * and the getters report only what mergeFrom filled in, so a new instance reads back threshold 30
 * and status code 0.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Battery status command
 */
public class BatteryStatusCommand extends AbstractMessageParcel {
    private static final String LOG_TAG2 = "ins:MesParcel0901:";

    private static final byte TAG_PAYLOAD = 0x01;

    private static final byte TAG_FLAGS = 0x02;

    private static final byte TAG_MODE = 0x03;

    private static final byte DEFAULT_BATTERY_THRESHOLD = 30;

    private static final byte TAG_BATTERY_THRESHOLD = 0x04;

    private static final byte TAG_STATUS_CODE = 0x7f;

    private static final byte TAG_FIVE = 0x05;

    private byte batteryThreshold = DEFAULT_BATTERY_THRESHOLD;

    private int statusCode;

    private ByteBuffer payload;

    private short flags;

    private byte mode;

    @Override
    protected int computeSize() {
        int serializedSize = super.computeSize();
        if (payload != null) {
            serializedSize += OutputByteBufferNano.computeByteBufferSize(payload);
        }
        serializedSize += OutputByteBufferNano.computeShortFieldSize();
        serializedSize += OutputByteBufferNano.computeDefaultFieldSize();
        return serializedSize;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        int tag;
        while (true) {
            // readTag returns 0 only at the end of the buffer; a zero byte inside the data throws
            // instead.
            tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                case TAG_BATTERY_THRESHOLD:
                    batteryThreshold = input.readByteField();
                    LogUtil.logInfo("ACC_OUC", LOG_TAG2
                            + "BATTERY_THRESHOLD_TAG:" + batteryThreshold);
                    break;
                case TAG_STATUS_CODE:
                    statusCode = input.readIntField();
                    LogUtil.logInfo("ACC_OUC", LOG_TAG2
                            + "STATUS_CODE_TAG:" + statusCode);
                    break;
                default:
                    // Any other tag, including the payload, flags and mode tags this class writes,
                    // has its length read and its body passed over.
                    input.skipField();
                    break;
            }
        }
        return this;
    }

    @Override
    public void writeTo(OutputByteBufferNano output) throws IOException {
        super.writeTo(output);
        if (payload != null) {
            output.writeBytesField(TAG_PAYLOAD, payload);
        }
        output.writeShortField(TAG_FLAGS, flags);
        output.writeByteField(TAG_MODE, mode);
    }

    public byte getBatteryThreshold() {
        return batteryThreshold;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setPayload(byte[] data) {
        this.payload = ByteBuffer.wrap(data);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The status code is labelled errorCode in this text.
        sb.append("{errorCode:").append(statusCode).append("},");
        sb.append("{batteryThreshold:").append(batteryThreshold).append("},");
        return sb.toString();
    }
}
