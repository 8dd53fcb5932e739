/*
 * Sends a raw payload after the base parcel as a type byte followed by the buffer contents, with
 * no tags; receiving parses nothing.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Payload message
 */
public class PayloadMessage extends AbstractMessageParcel {
    private ByteBuffer payload;

    private byte payloadType;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        if (payload != null) {
            // Counts the whole backing array plus one byte for the type, and adds nothing when no
            // payload is set; array() throws if the buffer has no accessible backing array.
            size += payload.array().length;
            size += OutputByteBufferNano.getByteSize();
        }
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano inputByteBufferNano) {
        return this;
    }

    @Override
    public void writeTo(OutputByteBufferNano output) throws IOException {
        super.writeTo(output);
        if (payload != null) {
            // The type goes first, then the bytes; both are skipped, type included, when no
            // payload is set.
            output.writeByteNoTag(payloadType);
            output.writeByteBufferNoTag(payload);
            ((Buffer) payload).clear();
        }
    }

    public void setPayload(ByteBuffer payload) {
        this.payload = payload;
    }

    public void setPayloadType(byte payloadType) {
        this.payloadType = payloadType;
    }
}
