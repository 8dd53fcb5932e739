package com.hihonor.accessory.install.messageparcel.protocol;

import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * Byte data buffer
 */
public class InputByteBufferNano {
    private static final int BYTE_MASK = 0xff;

    private static final int FLAG_ONE = 1;

    private static final int FLAG_TWO = 2;

    private static final int FLAG_FOUR = 4;

    private static final int FLAG_EIGHT = 8;

    private static final int DEFAULT_RECURSION_LIMIT = 64;

    private static final int MAX_INT_VALUE = Integer.MAX_VALUE;

    private static final int VARINT_PAYLOAD_MASK = 0x7F;

    private static final int CONTINUATION_BIT = 0x80;

    private static final int SEVEN_BIT_SHIFT = 7;

    /**
     * Data in a read buffer.
     */
    private final byte[] buffer;

    /**
     * Indicates the start position of byte data that has been read.
     */
    private int position;

    /**
     * The tail byte position.
     */
    private int bufferEnd;

    /**
     * The input data current limit
     */
    private int currentLimit = MAX_INT_VALUE;

    /**
     * The size of the cache is set.
     */
    private int bufferSizeAfterLimit;

    /**
     * Number of recursions.
     */
    private int recursionDepth;

    /**
     * Recursion limit
     */
    private int recursionLimit = DEFAULT_RECURSION_LIMIT;

    /**
     * Private constructor
     *
     * @param buffer buffer
     * @param offset offset
     * @param length length
     */
    private InputByteBufferNano(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        // bufferEnd is an absolute index into buffer, not a length.
        this.bufferEnd = offset + length;
        this.position = offset;
    }

    /**
     * Wrap a flow input message object.
     *
     * @param buffer buffer
     * @return InputByteBufferNano
     */
    public static InputByteBufferNano wrap(byte[] buffer) {
        return newInstance(buffer, 0, buffer.length);
    }

    /**
     * Create a new InputByteBufferNano.
     *
     * @param buffer buffer
     * @param offset offset
     * @param length length
     * @return InputByteBufferNano
     */
    public static InputByteBufferNano newInstance(byte[] buffer, int offset,
            int length) {
        return new InputByteBufferNano(buffer, offset, length);
    }

    /**
     * Set the limit.
     *
     * @param byteLimit byteLimit
     */
    private void setLimit(int byteLimit) {
        this.currentLimit = byteLimit;
        recomputeBufferSizeAfterLimit();
    }

    /**
     * Limits reading to the given number of bytes from the current position and returns the previous limit.
     *
     * @param byteLimit byteLimit
     * @return int
     * @throws InvalidMessageException
     */
    private int pushLimit(int byteLimit) throws InvalidMessageException {
        if (byteLimit < 0) {
            throw InvalidMessageException.negativeSize();
        }
        // Byte limit adjustment
        byteLimit += position;
        final int oldLimit = currentLimit;
        if (byteLimit > oldLimit) {
            throw InvalidMessageException.truncatedMessage();
        }
        currentLimit = byteLimit;
        recomputeBufferSizeAfterLimit();
        return oldLimit;
    }

    /**
     * Raw 16-bit data
     *
     * @return int
     * @throws IOException IOException
     */
    private short readRawShort() throws IOException {
        short result = 0;
        for (int i = 0; i < Short.BYTES; i++) {
            // Masks the byte so the sign does not spread into the upper bits; bytes are read
            // big-endian.
            final short next = (short) (readRawByte() & BYTE_MASK);
            result = (short) (result << Byte.SIZE | next);
        }
        return result;
    }

    /**
     * Reads raw 32-bit data
     *
     * @return int
     * @throws IOException IOException
     */
    private int readRawInt() throws IOException {
        int result = 0;
        for (int i = 0; i < Integer.BYTES; i++) {
            final int next = readRawByte() & BYTE_MASK;
            result = result << Byte.SIZE | next;
        }
        return result;
    }

    /**
     * Read raw byte data from the stream.
     *
     * @param requestedBytesCount The number of bytes to be read from the stream
     * @return The requested byte
     * @throws IOException IOException
     */
    private byte[] readRawBytes(int requestedBytesCount) throws IOException {
        if (requestedBytesCount < 0) {
            throw InvalidMessageException.negativeSize();
        }
        // Consumes what is left up to the limit before failing, so position ends at the limit.
        if ((position + requestedBytesCount) > currentLimit) {
            skipRawBytesInternal(currentLimit - position);
            throw InvalidMessageException.truncatedMessage();
        }
        if (requestedBytesCount <= (bufferEnd - position)) {
            byte[] bytes = new byte[requestedBytesCount];
            System.arraycopy(buffer, position, bytes, 0, requestedBytesCount);
            position += requestedBytesCount;
            return bytes;
        }
        throw InvalidMessageException.truncatedMessage();
    }

    /**
     * Reads a 32-bit integer in a raw variable.
     *
     * @return int
     * @throws IOException IOException
     */
    private int readRawVarint32() throws IOException {
        // Reads groups most significant first, the same order writeRawVarint32 writes. Example:
        // 0x82, 0x2C gives 2 << 7 | 0x2C = 300.
        int result = 0;
        for (int shift = 0; shift < Integer.SIZE; shift += SEVEN_BIT_SHIFT) {
            final byte b = readRawByte();
            // The accumulated value is shifted by seven bits before adding the next group
            result = result << SEVEN_BIT_SHIFT | b & VARINT_PAYLOAD_MASK;
            if ((b & CONTINUATION_BIT) == 0) {
                return result;
            }
        }
        // Reached after five bytes that all have the continuation bit set.
        throw InvalidMessageException.malformedVariant();
    }

    /**
     * Convert the buffer data to the data of the specified type.
     *
     * @param requestedBytesCount requestedBytesCount
     * @return short
     * @throws IOException IOException
     */
    private short readShortValue(int requestedBytesCount) throws IOException {
        short result = 0;
        // Stops after the declared length, so a length of 1 gives a single unsigned byte, and a
        // length of 0 gives 0 without consuming anything.
        for (int i = 0; i < requestedBytesCount && i < Short.BYTES; i++) {
            final short next = (short) (readRawByte() & BYTE_MASK);
            result = (short) ((result << Byte.SIZE) | next);
        }
        return result;
    }

    /**
     * Convert the buffer data to the data of the specified type.
     *
     * @param requestedBytesCount requestedBytesCount
     * @return int
     * @throws IOException
     */
    private int readRawIntLimited(int requestedBytesCount) throws IOException {
        int result = 0;
        for (int i = 0; i < requestedBytesCount && i < Integer.BYTES; i++) {
            final int next = readRawByte() & BYTE_MASK;
            result = result << Byte.SIZE | next;
        }
        return result;
    }

    /**
     * Reset the cache limit.
     */
    private void recomputeBufferSizeAfterLimit() {
        // Takes back any bytes hidden by the last limit, then hides whatever lies beyond the new
        // one.
        bufferEnd += bufferSizeAfterLimit;
        final int bufferEndLimit = bufferEnd;
        if (bufferEndLimit > currentLimit) {
            bufferSizeAfterLimit = bufferEndLimit - currentLimit;
            bufferEnd -= bufferSizeAfterLimit;
        } else {
            bufferSizeAfterLimit = 0;
        }
    }

    /**
     * Skipping raw byte data.
     *
     * @param requestedBytesCount numBytes
     * @throws IOException IOException
     */
    private void skipRawBytesInternal(int requestedBytesCount) throws IOException {
        if (requestedBytesCount < 0) {
            throw InvalidMessageException.negativeSize();
        }
        if ((position + requestedBytesCount) > currentLimit) {
            skipRawBytesInternal(currentLimit - position);
            throw InvalidMessageException.truncatedMessage();
        }
        if (requestedBytesCount <= (bufferEnd - position)) {
            position = position + requestedBytesCount;
        } else {
            throw InvalidMessageException.truncatedMessage();
        }
    }

    /**
     * Read the next byte from the stream.
     *
     * @return byte
     * @throws IOException IOException
     */
    public byte readByteField() throws IOException {
        // The length must be exactly 1; anything else throws.
        final int length = readRawVarint32();
        if (length != FLAG_ONE) {
            throw InvalidMessageException.malformedVariant();
        }
        return readRawByte();
    }

    /**
     * Reads a length-prefixed byte array.
     *
     * @return byte[]
     * @throws IOException IOException
     */
    public byte[] readBytes() throws IOException {
        final int length = readRawVarint32();
        // Reads directly when the bytes are all present; zero or too-short lengths fall through.
        if (length <= (bufferEnd - position) && length > 0) {
            byte[] result = new byte[length];
            System.arraycopy(buffer, position, result, 0, length);
            position += length;
            return result;
        }
        if (length == 0) {
            return new byte[0];
        }
        // Reached only for a negative length or one that runs past the end, so it always throws.
        return readRawBytes(length);
    }

    /**
     * Gets the next integer in the tag stream.
     *
     * @return int
     * @throws IOException IOException
     */
    public int readIntField() throws IOException {
        final int length = readRawVarint32();
        if (length != FLAG_FOUR) {
            throw InvalidMessageException.malformedVariant();
        }
        return readRawInt();
    }

    /**
     * Gets the next byte.
     *
     * @return byte
     * @throws IOException IOException
     */
    public byte readRawByte() throws IOException {
        if (position == bufferEnd) {
            throw InvalidMessageException.truncatedMessage();
        }
        return buffer[position++];
    }

    /**
     * Reads a nested message.
     *
     * @param msg msg
     * @throws IOException IOException
     */
    public void readMessage(AbstractMessageParcel msg) throws IOException {
        // A null message is reported as a recursion error too.
        if (msg == null || recursionDepth >= recursionLimit) {
            LogUtil.logError("readRawMessage", "recursionDepth=" + recursionDepth);
            throw InvalidMessageException.recursionLimitExceeded();
        }
        ++recursionDepth;
        // The nested message is not bounded by a length; its mergeFrom reads up to the end of the
        // buffer.
        msg.mergeFrom(this);
        --recursionDepth;

        // Rewrite the limit
        int limit = pushLimit(bufferEnd - position);
        setLimit(limit);
    }

    /**
     * Get the next short numeric value.
     *
     * @return short
     * @throws IOException IOException
     */
    public short readShort() throws IOException {
        return readRawShort();
    }

    /**
     * Gets the tag encapsulated in the data.
     *
     * @return byte
     * @throws IOException IOException
     */
    public byte readTag() throws IOException {
        // Running out of input is reported as tag 0, which every mergeFrom loop treats as the end.
        if (position == bufferEnd) {
            return 0;
        }
        byte tag = readRawByte();
        if (tag == 0) {
            throw InvalidMessageException.invalidTag();
        }
        return tag;
    }

    /**
     * Gets the field value of short type.
     *
     * @return short
     * @throws IOException IOException
     */
    public short readShortField() throws IOException {
        final int length = readRawVarint32();
        if (length > Short.BYTES) {
            throw InvalidMessageException.malformedVariant();
        }
        return readShortValue(length);
    }

    /**
     * Skipping a field of a piece of data
     *
     * @throws IOException IOException
     */
    public void skipField() throws IOException {
        final int length = readRawVarint32();
        // A zero, negative or too-long length skips nothing and does not throw; only the length
        // varint is consumed.
        if (length > (bufferEnd - position) || length <= 0) {
            return;
        }
        position = position + length;
    }
}
