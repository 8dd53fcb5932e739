/*
 * Maps each 16-bit command code to the message class that reads and writes that command's body,
 * and creates fresh instances of those classes by reflection. The table is filled once in the
 * static initializer and only read afterwards. When decoding, ServiceCommand checks isRegistered
 * before calling createCommand; when building a command to send, it calls createCommand directly.
 */
package com.hihonor.accessory.install.messageparcel.command;

import com.hihonor.accessory.install.messageparcel.btcommonds.BatteryStatusCommand;
import com.hihonor.accessory.install.messageparcel.btcommonds.BatteryValueCommand;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceCapabilityMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.DeviceInfoMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.ErrorCommand;
import com.hihonor.accessory.install.messageparcel.btcommonds.ErrorMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.FileChunkMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.OtaOperateModeMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.OtaParamsMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.OtaStatusMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.PackageValidityMessage;
import com.hihonor.accessory.install.messageparcel.btcommonds.PayloadMessage;
import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.basemodule.log.LogUtil;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Command Registry
 */
public final class CommandRegistry {

    /**
     * Keys are boxed Short values, and a primitive short passed to get is autoboxed so it matches.
     * A null key makes lookups throw NullPointerException, as ConcurrentHashMap rejects null keys.
     */
    private static Map<Short, Class<? extends AbstractMessageParcel>> COMMAND_CLASSES = new ConcurrentHashMap<>();

    static {
        COMMAND_CLASSES.put(CommandCodes.CODE_263, DeviceInfoMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_BATTERY_STATUS, BatteryStatusCommand.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2306, OtaParamsMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2307, FileChunkMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2308, PayloadMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2309, DeviceCapabilityMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2310, PackageValidityMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_ERROR, ErrorCommand.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2312, ErrorMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_VALUE, BatteryValueCommand.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2314, OtaStatusMessage.class);
        COMMAND_CLASSES.put(CommandCodes.CODE_2317, OtaOperateModeMessage.class);
    }

    /**
     * PrivateConstructors
     */
    private CommandRegistry() {

    }

    public static Class<? extends AbstractMessageParcel> getCommandClass(Short code) {
        // Returns null for an unregistered code.
        return COMMAND_CLASSES.get(code);
    }

    public static boolean isRegistered(short code) {
        return (COMMAND_CLASSES.get(code) != null);
    }

    /**
     * Create the corresponding command object based on the command code.
     *
     * @param parameterCommandCode parameterCommandCode
     * @return AbstractMessageParcel
     */
    public static Optional<? extends AbstractMessageParcel> createCommand(Short parameterCommandCode) {
        try {
            Class<? extends AbstractMessageParcel> messageParcel =
                    COMMAND_CLASSES.get(parameterCommandCode);
            if (messageParcel != null) {
                // Each call builds a new instance through the class's no-argument constructor, so
                // every registered class needs an accessible one, and no two commands share a
                // parameter object.
                return Optional.of(messageParcel.newInstance());
            }
        } catch (InstantiationException | IllegalAccessException exce) {
            // Only these two reflective failures are caught and logged; exceptions thrown by the
            // constructor itself propagate.
            LogUtil.logDebug("TAG", exce.getLocalizedMessage());
        }
        // Empty both for an unknown code and for a failed instantiation, so a caller that calls
        // get() on the result gets NoSuchElementException in either case.
        return Optional.empty();
    }
}
