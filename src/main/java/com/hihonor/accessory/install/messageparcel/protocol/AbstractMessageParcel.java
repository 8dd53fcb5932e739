package com.hihonor.accessory.install.messageparcel.protocol;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * This class is an abstract class that enables serialization and deserialization of messages.
 */
public abstract class AbstractMessageParcel {
    private static final String LOG_TAG = "ins:AbsMessageParcel:";

    /**
     * The default constructor
     */
    public AbstractMessageParcel() {

    }

    /**
     * Parses the byte data into the given message.
     *
     * @param parcel The resulting object
     * @param data The byte data to be parsed
     * @param <T> The type of model must inherit from AbstractMessageParcel
     * @return An object instance of type AbstractMessageParcel
     */
    public static <T extends AbstractMessageParcel> T decode(T parcel, byte[] data) {
        // Parses the whole array. A null array throws NullPointerException here, before
        // decodeRange's catch is reached.
        return decodeRange(parcel, data, 0, data.length);
    }

    /**
     * Parses a range of the byte data into the given message.
     *
     * @param parcel An object instance of type AbstractMessageParcel
     * @param data The byte data to be parsed
     * @param offset offset
     * @param length length
     * @param <T> The type of model must inherit from AbstractMessageParcel
     * @return An object instance of type AbstractMessageParcel, or null if reading failed
     */
    @Nullable
    public static <T extends AbstractMessageParcel> T decodeRange(T parcel,
            byte[] data, int offset, int length) {
        try {
            final InputByteBufferNano input =
                    InputByteBufferNano.newInstance(data, offset, length);
            parcel.mergeFrom(input);
            return parcel;
        } catch (IOException exception) {
            LogUtil.logError("ACC_OUC", LOG_TAG + "Reading from a byte array threw "
                    + "an Exception", exception);
            return null;
        }
    }

    /**
     * An object instance of type AbstractMessageParcel serializes a string of bytes by the bytes specified by offset and length.
     *
     * @param msg An object instance of type AbstractMessageParcel
     * @param data Stores the result of the serialized byte data
     * @param offset offset
     * @param length length
     */
    private static void encodeRange(AbstractMessageParcel msg, byte[] data,
            int offset, int length) {
        try {
            final OutputByteBufferNano output =
                    OutputByteBufferNano.newInstance(data, offset, length);
            msg.writeTo(output);
            // Throws IllegalStateException if fewer bytes were written than computed. That
            // exception is not caught by the IOException handler below.
            output.checkNoSpaceLeft();
        } catch (IOException ex) {
            LogUtil.logError("ACC_OUC", LOG_TAG + "Serializing to byte array threw "
                    + "an Exception");
        }
    }

    /**
     * A function that serializes the specified object instance of type AbstractMessageParcel to a byte stream.
     *
     * @param msg inner the AbstractMessageParcel
     * @return Returns the result of serializing byte data
     */
    public static byte[] encode(AbstractMessageParcel msg) {
        // The buffer is sized exactly from computeSize, so an underestimate throws
        // OutOfSpaceException and an overestimate fails checkNoSpaceLeft.
        final int size = msg.getSerializedSize();
        final byte[] result = new byte[size];
        // On an IOException the partly filled array is still returned.
        encodeRange(msg, result, 0, result.length);
        return result;
    }

    /**
     * Returns a copy of this message.
     *
     * @return Clone object instance
     * @throws CloneNotSupportedException CloneNotSupportedException
     */
    @Override
    public AbstractMessageParcel clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so fields such as buffers and nested parcels are shared with
        // the copy.
        return (AbstractMessageParcel) super.clone();
    }

    /**
     * Get the length of the current content.
     *
     * @return int
     */
    int getSerializedSize() {
        return computeSize();
    }

    /**
     * Compute the serialized byte length.
     *
     * @return int
     */
    protected int computeSize() {
        // Base messages have no header; subclasses add their own fields on top of this.
        return 0;
    }

    /**
     * Reads the data in the current buffer and combines it.
     *
     * @param input InputByteBufferNano
     * @return AbstractMessageParcel
     * @throws IOException IOException
     */
    public abstract AbstractMessageParcel mergeFrom(InputByteBufferNano input)
            throws IOException;

    /**
     * Write content to a byte buffer.
     *
     * @param output OutputByteBufferNano
     * @throws IOException IOException
     */
    public void writeTo(OutputByteBufferNano output) throws IOException {

    }
}
