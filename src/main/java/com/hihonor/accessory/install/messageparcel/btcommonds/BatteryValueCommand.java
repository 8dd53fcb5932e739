/*
 * Encodes the single byte set through setValue as field tag 0x01, always three bytes on the wire:
 * the tag, a length of 1 and the value.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;

import java.io.IOException;

/**
 * Command that carries a single one-byte value.
 */
public class BatteryValueCommand extends AbstractMessageParcel {
    private static final byte TAG_VALUE = 0x01;

    private byte value;

    @Override
    protected int computeSize() {
        int serializedSize = super.computeSize();
        return serializedSize + OutputByteBufferNano.computeDefaultFieldSize();
    }

    @Override
    public void writeTo(OutputByteBufferNano out) throws IOException {
        super.writeTo(out);
        out.writeByteField(TAG_VALUE, value);
    }

    public void setValue(byte value) {
        this.value = value;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano inputNano) {
        // Decoding does nothing: no bytes are consumed and value keeps whatever was set, 0 by
        // default.
        return this;
    }
}
