/*
 * Decodes a capability reply into three integers by walking tagged fields from an
 * InputByteBufferNano until readTag returns 0, and exposes them through getters. Sending adds
 * nothing beyond the base parcel, since computeSize and writeTo only defer to
 * AbstractMessageParcel.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;

import java.io.IOException;

/**
 * Device Capability Message
 */
public class DeviceCapabilityMessage extends AbstractMessageParcel {
    private static final byte PRIMARY_VALUE_TAG = 0x01;

    private static final byte SECONDARY_VALUE_TAG = 0x02;

    private static final byte TERTIARY_VALUE_TAG = 0x03;

    private int primaryValue;

    private int secondaryValue;

    // Default kept when the tertiary tag is absent
    private int tertiaryValue = 0x55;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        byte tag = input.readTag();
        // Each pass reads one tag and dispatches on it until readTag returns 0; a tag that appears
        // twice overwrites the earlier value.
        while (tag != 0) {
            switch (tag) {
                case PRIMARY_VALUE_TAG:
                    primaryValue = input.readIntField();
                    break;
                case SECONDARY_VALUE_TAG:
                    secondaryValue = input.readIntField();
                    break;
                case TERTIARY_VALUE_TAG:
                    // Masking keeps the byte unsigned, so a wire byte of 0xC8 yields 200 rather
                    // than -56; without this tag the field keeps its 0x55 default.
                    tertiaryValue = input.readByteField() & 0xFF;
                    break;
                default:
                    // Tags other than the three known ones are skipped, so known tags that follow
                    // can still be read.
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

    public int getPrimaryValue() {
        return primaryValue;
    }

    public int getTertiaryValue() {
        return tertiaryValue;
    }

    public int getSecondaryValue() {
        return secondaryValue;
    }
}
