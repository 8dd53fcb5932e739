/*
 * Carries file transfer chunk data in both directions with separate fields. writeTo sends an
 * offset, a length and a data buffer taken from the outgoing setters, while mergeFrom fills a
 * different set: the peer's offset, length and applied bitmap. The two sets never mix, so values
 * decoded here are not echoed back by writeTo.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Optional;

/**
 * File transfer chunk message
 */
public class FileChunkMessage extends AbstractMessageParcel {
    private static final byte FILE_OFFSET_TAG = 0x01;

    private static final byte FILE_LENGTH_TAG = 0x02;

    /**
     * Tag 0x03 means the applied bitmap when reading but carries outgoingData when writing.
     */
    private static final byte FILE_APPLY_BITMAP_TAG = 0x03;

    private int outgoingOffset;

    private int outgoingLength;

    private ByteBuffer outgoingData;

    private int fileOffset;

    private int fileLength;

    private ByteBuffer fileApplyBitMap;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        // Two fixed 32-bit sizes and one byte buffer size mirror the two writeIntField calls and
        // the single writeBytesField call in writeTo.
        size += OutputByteBufferNano.computeFixed32Size();
        size += OutputByteBufferNano.computeFixed32Size();
        size += OutputByteBufferNano.computeByteBufferSize(outgoingData);
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input)
            throws IOException {
        byte tag = input.readTag();
        while (tag != 0) {
            switch (tag) {
                case FILE_OFFSET_TAG:
                    fileOffset = input.readIntField();
                    break;
                case FILE_LENGTH_TAG:
                    fileLength = input.readIntField();
                    break;
                case FILE_APPLY_BITMAP_TAG:
                    // The bytes read are wrapped without copying, so the buffer and the array
                    // share storage.
                    fileApplyBitMap = ByteBuffer.wrap(input.readBytes());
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
        output.writeIntField(FILE_OFFSET_TAG, outgoingOffset);
        output.writeIntField(FILE_LENGTH_TAG, outgoingLength);
        output.writeBytesField(FILE_APPLY_BITMAP_TAG, outgoingData);
    }

    public Optional<byte[]> getFileApplyBitMap() {
        // Empty until a bitmap tag is decoded; otherwise the returned array is the wrapped one
        // itself, so changes a caller makes to it also show in this message.
        if (fileApplyBitMap == null) {
            return Optional.empty();
        }
        return Optional.of(fileApplyBitMap.array());
    }

    public int getFileLength() {
        return fileLength;
    }

    public int getFileOffset() {
        return fileOffset;
    }

    public void setOutgoingData(ByteBuffer data) {
        outgoingData = data;
    }

    public void setOutgoingLength(int length) {
        outgoingLength = length;
    }

    public void setOutgoingOffset(int offset) {
        outgoingOffset = offset;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("{fileOffset:").append(fileOffset)
                .append("},").append("{fileLength:").append(fileLength)
                .append("},{fileApplyBitMap:")
                .append(fileApplyBitMap == null ? null : Arrays.toString(fileApplyBitMap.array())).append("},")
                .toString();
    }
}
