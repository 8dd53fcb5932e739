package com.hihonor.accessory.install.messageparcel.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * OutputByteBufferNano is a byte buffer output tool class.
 */
public final class OutputByteBufferNano {
    /**
     * Bits 7 to 13; 0x3f80 equals 0x7f shifted left by 7.
     */
    private static final int MASK_BITS_7_TO_13 = 0x3f80;

    private static final int SHIFT_21 = 21;

    private static final int SHIFT_14 = 14;

    private static final int MASK_TOP_4 = 0xf0000000;

    private static final int SHIFT_28 = 28;

    private static final int MASK_BITS_21_27 = 0xfe00000;

    private static final int MASK_BITS_14_20 = 0x1fc000;

    private static final int FLAG_CONTINUE = 0x80;

    private static final int MASK_7 = 0x7f;

    private static final int MASK_ABOVE_14 = 0xffffc000;

    private static final int MASK_ABOVE_21 = 0xffe00000;

    private static final int MASK_ABOVE_28 = 0xf0000000;

    /**
     * These wire-type constants are declared but not used by this class; the encoding writes fixed
     * lengths instead.
     */
    private static final int FIXED64_TYPE = 2;

    private static final int FIXED32_TYPE = 5;

    private static final int LENGTH_DELIMITED_TYPE = 2;

    private static final int VARINT_TYPE = 1;

    private static final int START_GROUP_TYPE = 3;

    private static final int END_GROUP_TYPE = 4;

    private static final int INT_BYTES = 4;

    private static final int SIGN_BIT_BYTE = -128;

    private static final int ONE = 1;

    private static final int WIRE_TYPE_MASK = 0x7;

    private ByteBuffer buffer;

    /**
     * Private constructor
     *
     * @param buffer buffer
     */
    private OutputByteBufferNano(ByteBuffer buffer) {
        this.buffer = buffer;
        // Shorts and ints are written big-endian; InputByteBufferNano reads them in the same
        // order.
        this.buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Private constructor
     *
     * @param data data
     * @param offset offset
     * @param size size
     */
    private OutputByteBufferNano(byte[] data, int offset, int size) {
        this(ByteBuffer.wrap(data, offset, size));
    }

    /**
     * Writes a 32-bit value as a variable-length integer, most significant 7-bit group first.
     * Higher groups that are zero are left out.
     *
     * @param value Data written
     * @throws IOException IOException
     */
    private void writeRawVarint32(int value) throws IOException {
        int bits28To31 = MASK_TOP_4 & value;
        if (bits28To31 != 0) {
            writeByteRaw((byte) (bits28To31 >> SHIFT_28 | FLAG_CONTINUE));
        }
        int bits21To27 = MASK_BITS_21_27 & value;
        if ((value & MASK_ABOVE_21) != 0) {
            writeByteRaw((byte) (bits21To27 >> SHIFT_21 | FLAG_CONTINUE));
        }
        int bits14To20 = MASK_BITS_14_20 & value;
        if ((value & MASK_ABOVE_14) != 0) {
            writeByteRaw((byte) (bits14To20 >> SHIFT_14 | FLAG_CONTINUE));
        }
        int bits7To13 = value & MASK_BITS_7_TO_13;
        if ((value & ~MASK_7) != 0) {
            writeByteRaw((byte) (bits7To13 >> 7 | FLAG_CONTINUE));
        }
        // The last byte has its high bit clear, which tells the reader the varint ends here.
        writeByteRaw((byte) (value & MASK_7));
    }

    /**
     * Writes the tag into the stream.
     *
     * @param tag Tag
     * @param isMoreBytes If there are more bytes
     * @throws IOException IOException
     */
    private void writeTag(int tag, boolean isMoreBytes) throws IOException {
        // If there are more bytes, set the highest bit to 1
        byte currentTag = (byte) tag;
        if (isMoreBytes) {
            currentTag |= SIGN_BIT_BYTE;
        }
        writeByteRaw(currentTag);
    }

    /**
     * Calculate the byte buffer size.
     *
     * @param buffer buffer
     * @return int
     */
    public static int computeByteBufferSize(ByteBuffer buffer) {
        if (buffer != null) {
            // Uses the whole backing array and ignores the buffer's position and limit, the same
            // as writeBytesField.
            return computeByteArraySize(buffer.array());
        }
        // Null is counted as tag plus a zero length, 2 bytes, which matches the null branch of
        // writeBytesField.
        return computeEmptyBufferSize();
    }

    /**
     * Calculate the default domain size of a variable-length byte type.
     *
     * @return Default field size
     */
    public static int computeDefaultFieldSize() {
        // Tag plus length plus value: 1 + 1 + 1 = 3 bytes. The tag is counted by computeZeroSize,
        // since the size of a varint 0 is 1 byte.
        int size = getByteSize() + computeVarint32Size(getByteSize());
        size += computeZeroSize();
        return size;
    }

    /**
     * Calculate the size of the byte data array.
     *
     * @param bytes bytes
     * @return int
     */
    private static int computeByteArraySize(byte[] bytes) {
        // Example: 200 bytes gives 200 + 2 length bytes + 1 tag = 203.
        int size = bytes.length + computeVarint32Size(bytes.length);
        size += computeZeroSize();
        return size;
    }

    /**
     * Calculate the default domain size of the 4-byte type.
     *
     * @return Default field size
     */
    public static int computeFixed32Size() {
        int size = getIntSize() + computeVarint32Size(getIntSize());
        size += computeZeroSize();
        return size;
    }

    /**
     * Serialize and calculate the length of the message body.
     *
     * @param value Message body
     * @return Message body Length
     */
    public static int computeMessageSize(AbstractMessageParcel value) {
        if (value == null) {
            return 0;
        }
        // Only the body is counted; writeMessage adds no tag or length, so none is counted here
        // either.
        return value.getSerializedSize();
    }

    /**
     * Calculate the size of a short field.
     *
     * @return int
     */
    public static int computeShortFieldSize() {
        // 2 data bytes + 1 length byte + 1 tag byte = 4.
        int size = getShortSize() + computeVarint32Size(getShortSize());
        size += computeZeroSize();
        return size;
    }

    /**
     * Get the empty buffer size.
     *
     * @return int
     */
    private static int computeEmptyBufferSize() {
        return computeZeroSize() + getByteSize();
    }

    /**
     * Calculate the encoded size of the value zero.
     *
     * @return int
     */
    private static int computeZeroSize() {
        return computeVarint32Size(0);
    }

    /**
     * Create a new instance
     *
     * @param data data
     * @param offset offset
     * @param size size
     * @return OutputByteBufferNano
     */
    static OutputByteBufferNano newInstance(byte[] data, int offset, int size) {
        return new OutputByteBufferNano(data, offset, size);
    }

    /**
     * Check how much space is left in the buffer.
     *
     * @return int
     */
    private int remainingBytes() {
        return buffer.remaining();
    }

    /**
     * Write variable-length byte data
     *
     * @param fieldNumber field index
     * @param data data
     * @throws IOException IOException
     */
    private void writeLengthPrefixedBytes(int fieldNumber, byte[] data)
            throws IOException {
        // Tag, then varint length, then the raw bytes. Each write checks the remaining space and
        // throws OutOfSpaceException if it runs out.
        writeTag(fieldNumber, false);
        writeRawVarint32(data.length);
        writeRawBytes(data);
    }

    /**
     * Write 16-bit data to the stream.
     *
     * @param value value
     * @throws IOException IOException
     */
    private void writeShortRaw(short value) throws IOException {
        if (buffer.remaining() < Short.BYTES) {
            throw new OutOfSpaceException(buffer.position(), buffer.limit());
        }
        buffer.putShort(value);
    }

    /**
     * Writes a 32-bit integer to the stream
     *
     * @param value value
     * @throws IOException IOException
     */
    private void writeIntRaw(int value) throws IOException {
        if (buffer.remaining() < Integer.BYTES) {
            throw new OutOfSpaceException(buffer.position(), buffer.limit());
        }
        buffer.putInt(value);
    }

    /**
     * Write 8-bit data into the stream.
     *
     * @param value value
     * @throws IOException IOException
     */
    private void writeByteRaw(byte value) throws IOException {
        if (!buffer.hasRemaining()) {
            throw new OutOfSpaceException(buffer.position(), buffer.limit());
        }
        buffer.put(value);
    }

    /**
     * Write byte data.
     *
     * @param data data
     * @throws IOException IOException
     */
    private void writeRawBytes(byte[] data) throws IOException {
        writeRawBytesRange(data, 0, data.length);
    }

    /**
     * Write byte array to stream
     *
     * @param data byte Data written
     * @param offset offset
     * @param length length
     * @throws IOException IOException
     */
    private void writeRawBytesRange(byte[] data, int offset, int length) throws IOException {
        if (buffer.remaining() < length) {
            throw new OutOfSpaceException(buffer.position(), buffer.limit());
        }
        buffer.put(data, offset, length);
    }

    /**
     * Write a structured message object into the stream
     *
     * @param message message
     * @throws IOException IOException
     */
    public void writeMessage(AbstractMessageParcel message) throws IOException {
        message.writeTo(this);
    }

    /**
     * Write a 16-bit value to the stream without the tag.
     *
     * @param value value
     * @throws IOException IOException
     */
    public void writeShortNoTag(short value) throws IOException {
        writeShortRaw(value);
    }

    /**
     * Write short data into the stream.
     *
     * @param fieldNumber field index
     * @param value Field data
     * @throws IOException IOException
     */
    public void writeShortField(byte fieldNumber, short value) throws IOException {
        writeTag(fieldNumber, false);
        writeRawVarint32(Short.BYTES);
        writeShortRaw(value);
    }

    /**
     * Check that the buffer has been filled completely.
     */
    void checkNoSpaceLeft() {
        if (remainingBytes() != 0) {
            throw new IllegalStateException(
                    "Did not write as much data as expected.");
        }
    }

    /**
     * Write the field data of a byte
     *
     * @param fieldNumber field index
     * @param value value
     * @throws IOException IOException
     */
    public void writeByteField(int fieldNumber, byte value) throws IOException {
        writeTag(fieldNumber, false);
        // The length is always 1, which readByteField requires.
        writeRawVarint32(ONE);
        writeByteRaw(value);
    }

    /**
     * Write byte array data to the stream.
     *
     * @param fieldNumber field index
     * @param value value
     * @throws IOException IOException
     */
    public void writeBytesField(int fieldNumber, ByteBuffer value) throws IOException {
        if (value != null) {
            writeLengthPrefixedBytes(fieldNumber, value.array());
        } else {
            writeTag(fieldNumber, false);
            writeRawVarint32(0);
        }
    }

    /**
     * Write byte array data without tags.
     *
     * @param value value
     * @throws IOException IOException
     */
    public void writeByteBufferNoTag(ByteBuffer value) throws IOException {
        if (value != null) {
            writeRawBytes(value.array());
        } else {
            // A null buffer becomes a single 0 byte, not nothing.
            writeRawVarint32(0);
        }
    }

    /**
     * Write without a header
     *
     * @param value Data written
     * @throws IOException IOException
     */
    public void writeByteNoTag(byte value) throws IOException {
        writeByteRaw(value);
    }

    /**
     * Write the field data of type int.
     *
     * @param fieldNumber field index
     * @param value value
     * @throws IOException IOException
     */
    public void writeIntField(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, false);
        // The length is always 4, which readIntField requires.
        writeRawVarint32(INT_BYTES);
        writeIntRaw(value);
    }

    /**
     * Get the size of a byte
     *
     * @return byte size
     */
    public static int getByteSize() {
        return Byte.BYTES;
    }

    /**
     * Gets the int byte size
     *
     * @return int byte size
     */
    private static int getIntSize() {
        return Integer.BYTES;
    }

    /**
     * Gets the byte size of the short type.
     *
     * @return short byte size
     */
    public static int getShortSize() {
        return Short.BYTES;
    }

    /**
     * Calculate the size of a 32-bit variable.
     *
     * @param value value
     * @return int
     */
    private static int computeVarint32Size(int value) {
        // 128 2^7
        if ((value & (0xffffffff << 7)) == 0L) {
            return Byte.BYTES;
        }
        // 16384 2^14
        if ((value & (0xffffffff << 14)) == 0L) {
            return Byte.BYTES * (2);
        }
        // 2097152 2^21
        if ((value & (0xffffffff << 21)) == 0L) {
            return Byte.BYTES * (3);
        }
        // 268435456 2^28
        if ((value & (0xffffffff << 28)) == 0L) {
            return Byte.BYTES * (4);
        }
        return Byte.BYTES * (5);
    }

    /**
     * This is the exception thrown when the internal buffer is full
     */
    private static class OutOfSpaceException extends IOException {
        OutOfSpaceException(int position, int limit) {
            super("Position: " + Integer.toString(position) + "Limit: " +
                    Integer.toString(limit));
        }
    }
}
