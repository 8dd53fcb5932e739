/*
 * Frames one command as a two-byte big-endian command code with no tag. The code is followed
 * either by a result-code field or by the body of a parameter message chosen from CommandRegistry
 * by that code. Outgoing commands come from the public constructor, which creates the parameter
 * for the code. Incoming bytes go through parseFrom, which reads the code first and then hands the
 * rest of the buffer to the matching parameter class.
 */
package com.hihonor.accessory.install.messageparcel.command;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * The service command framework, with two fields.
 */
public class ServiceCommand extends AbstractMessageParcel {
    private static final String LOG_TAG4 = "ins:ServiceCommand:";

    private static final byte TAG_RESERVED = 0x08;

    private static final byte TAG_RESULT_CODE = 0x7f;

    private static final int MAX_UNSIGNED_BYTE = 0xff;

    private short commandCode;

    private AbstractMessageParcel parameter;

    private int resultCode = 0;

    private ServiceCommand() {
        // Code 0 and no parameter, so mergeFrom creates the parameter once it has read the real
        // code.
        this((short) 0, null);
    }

    /**
     * Deserialize this command from a byte array.
     *
     * @param data serialized command bytes
     * @return service command object
     */
    public static ServiceCommand parseFrom(byte[] data) {
        // Returns null when decoding throws an IOException, because decode returns null in that
        // case.
        return decode(new ServiceCommand(), data);
    }

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        size += OutputByteBufferNano.getShortSize();
        if (resultCode != 0) {
            // Six bytes: the tag, a length of 4 and the four-byte value, so a command with result
            // code 5 encodes to 8 bytes.
            size += OutputByteBufferNano.computeFixed32Size();
        } else if (parameter != null) {
            // The parameter is written inline with no tag or length of its own; a
            // BatteryValueCommand parameter gives 2 + 3 = 5 bytes.
            size += OutputByteBufferNano.computeMessageSize(parameter);
        } else {
            LogUtil.logDebug("ACC_OUC", LOG_TAG4 + "computeSerializedSize:"
                    + "resultCode=0, parameter=null");
        }
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        commandCode = input.readShort();
        if (CommandRegistry.isRegistered(commandCode)) {
            if (parameter == null) {
                parameter = CommandRegistry.createCommand(commandCode).get();
            }
            // The parameter reads to the end of the buffer, because its fields carry no outer
            // length. An unregistered code leaves the parameter null and the rest unread, and
            // resultCode is never set here.
            input.readMessage(parameter);
        }
        return this;
    }

    @Override
    public void writeTo(OutputByteBufferNano output) throws IOException {
        super.writeTo(output);
        output.writeShortNoTag(commandCode);
        if (resultCode != 0) {
            output.writeIntField(TAG_RESULT_CODE, resultCode);
        } else if (parameter != null) {
            output.writeMessage(parameter);
        } else {
            LogUtil.logDebug("ACC_OUC", LOG_TAG4 + "writeTo:"
                    + "resultCode=0, parameter=null");
        }
    }

    public short getCommandCode() {
        return commandCode;
    }

    public <T extends AbstractMessageParcel> T getParameter() {
        return (T) parameter;
    }

    /**
     * Get Command Code High Byte
     *
     * @return The high 8 bits of the command code
     */
    public byte getHighByte() {
        // For code 0x0907 this gives 0x09. The mask drops the sign bits that >> copies in for
        // codes above 0x7FFF.
        return (byte) ((commandCode >> Byte.SIZE) & MAX_UNSIGNED_BYTE);
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Set the result code.
     *
     * @param parameterResultCode parameterResultCode
     */
    public void setResultCode(int parameterResultCode) {
        this.resultCode = parameterResultCode;
    }

    /**
     * Constructor
     *
     * @param code Input command ID
     */
    public ServiceCommand(short code) {
        // Throws NoSuchElementException for an unregistered code, since the empty Optional is
        // unwrapped with get().
        this(code, CommandRegistry.createCommand(code).get());
    }

    /**
     * Constructor
     *
     * @param code Input command ID
     * @param command Input of Messageparcel class
     */
    private ServiceCommand(short code, AbstractMessageParcel command) {
        this.commandCode = code;
        this.parameter = command;
    }
}
