// Stand-in for the accessory side of the OTA link: the binder that the vendor's accessory service
// (package com.hihonor.hnbluetoothpencilmanager) hands to the updater, and the paired accessories
// behind it on Bluetooth. Each accessory answers the OTA messages the install state machine sends
// the way an accessory does, so an install runs through its states to its result.
package com.hihonor.hnbluetoothpencilmanager;

import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.accessory.AccessoryDevice;
import com.hihonor.accessory.AccessoryDeviceListener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The accessory service's binder with its paired accessories, keyed by Bluetooth address. Wire
 * format of a message: a 2-byte command code, then fields of tag byte, length byte and big-endian
 * value.
 */
public class AccessoryServiceStandIn extends AccessoryDevice.AccessoryDeviceStub {
    /**
     * Result code an accessory sends when it accepts an update query.
     */
    public static final int RESULT_OK = 100000;

    private static final AccessoryServiceStandIn INSTANCE = new AccessoryServiceStandIn();

    private final Map<String, Accessory> accessories = new ConcurrentHashMap<>();

    private volatile AccessoryDeviceListener listener;

    public static AccessoryServiceStandIn getInstance() {
        return INSTANCE;
    }

    /**
     * Pairs an accessory.
     *
     * @param address Bluetooth address
     * @param category device type name (AccessoryCategory type name)
     * @param softVersion firmware version it runs
     * @param expectedPackage the firmware package it accepts as valid
     * @return the accessory
     */
    public Accessory pair(String address, String category, String softVersion, byte[] expectedPackage) {
        Accessory accessory = new Accessory(address, category, softVersion, expectedPackage);
        accessories.put(address, accessory);
        return accessory;
    }

    public boolean isListenerRegistered() {
        return listener != null;
    }

    @Override
    public boolean checkDevice(String accessoryHubId, int channel) {
        listener = null;
        return true;
    }

    @Override
    public boolean registerDeviceListener(String accessoryHubId, int channel, AccessoryDeviceListener deviceListener) {
        listener = deviceListener;
        return deviceListener != null;
    }

    @Override
    public Bundle execute(String address, Bundle extras) {
        Accessory accessory = accessories.get(address);
        if (accessory == null) {
            return null;
        }
        return accessory.execute(extras == null ? "" : extras.getString("operation", ""));
    }

    @Override
    public boolean sendData(String address, byte[] bytes, int channel) throws RemoteException {
        Accessory accessory = accessories.get(address);
        if (accessory == null || bytes == null || bytes.length < 2 || listener == null) {
            return false;
        }
        accessory.onMessage(bytes);
        return true;
    }

    /**
     * One paired accessory.
     */
    public class Accessory {
        private final String address;

        private final String category;

        private final byte[] expectedPackage;

        private final List<String> operations = new ArrayList<>();

        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        private String softVersion;

        private String offeredVersion = "";

        private String packageVersion = "";

        private boolean isQueried;

        private int queryResult = RESULT_OK;

        private int subModelId = 1;

        Accessory(String address, String category, String softVersion, byte[] expectedPackage) {
            this.address = address;
            this.category = category;
            this.softVersion = softVersion;
            this.expectedPackage = expectedPackage;
        }

        /**
         * Sets the result code of the next update queries (RESULT_OK accepts them).
         */
        public void setQueryResult(int queryResult) {
            this.queryResult = queryResult;
        }

        /**
         * Sets the sub model id the accessory reports with its device and version info.
         */
        public synchronized void setSubModelId(int subModelId) {
            this.subModelId = subModelId;
        }

        /**
         * Sets the firmware version the expected package holds: a silent upgrade, whose request
         * names no version, restarts on it.
         */
        public synchronized void setPackageVersion(String packageVersion) {
            this.packageVersion = packageVersion;
        }

        public synchronized String getSoftVersion() {
            return softVersion;
        }

        /**
         * The execute operations received, in order ("getDeviceInfo", "set_condition_for_ouc", ...).
         */
        public synchronized List<String> getOperations() {
            return new ArrayList<>(operations);
        }

        synchronized Bundle execute(String operation) {
            operations.add(operation);
            Bundle reply = new Bundle();
            reply.putBoolean("result", true);
            if ("getDeviceInfo".equals(operation)) {
                reply.putString("sn", serialNumber());
                reply.putString("software_version", softVersion);
                reply.putString("device_ota_packagename", "accessory.ota." + category.toLowerCase());
                reply.putString("device_type", category);
                reply.putString("device_general_name", "Accessory " + category);
                reply.putString("device_submodel", String.format(Locale.ROOT, "%02d", subModelId));
            }
            return reply;
        }

        synchronized void onMessage(byte[] bytes) throws RemoteException {
            int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
            switch (code) {
                case 0x0107:
                    // the updater asks for the version info
                    send(versionInfo());
                    break;
                case 0x0901:
                    byte[] version = readField(bytes, 1);
                    onUpdateQuery(version == null ? "" : new String(version, StandardCharsets.US_ASCII));
                    break;
                case 0x090a:
                    // the updater's update request; a silent upgrade sends it instead of the query
                    if (!isQueried) {
                        onUpdateQuery(packageVersion);
                    }
                    break;
                case 0x0902:
                    // app wait timeout 10 s, restart timeout 10 s, unit size 109 bytes, interval
                    // 5 ms, no per-chunk ack
                    send(message(0x0902, shortField(1, 10), shortField(2, 10), shortField(3, 109),
                            shortField(4, 5), byteField(5, 0)));
                    break;
                case 0x0909:
                    onStatusNotification(bytes);
                    break;
                case 0x0904:
                    onChunk(bytes);
                    break;
                case 0x0906:
                    // the updater confirmed the package: restart on the new firmware and report it
                    softVersion = offeredVersion;
                    isQueried = false;
                    send(versionInfo());
                    break;
                case 0x0908:
                    received.reset();
                    isQueried = false;
                    break;
                default:
                    break;
            }
        }

        private String serialNumber() {
            return "SN" + address.replace(":", "");
        }

        /**
         * 0x0107 version info: Bluetooth address (tag 5), firmware version (7), serial number (9),
         * sub model id (0x19).
         */
        private byte[] versionInfo() {
            return message(0x0107, bytesField(5, address.getBytes(StandardCharsets.UTF_8)),
                    bytesField(7, softVersion.getBytes(StandardCharsets.UTF_8)),
                    bytesField(9, serialNumber().getBytes(StandardCharsets.UTF_8)),
                    byteField(0x19, subModelId));
        }

        /**
         * 0x0901 carries the offered version (tag 1); an accepted query is followed by the
         * accessory's own update request 0x090a.
         */
        private void onUpdateQuery(String version) throws RemoteException {
            offeredVersion = version;
            isQueried = queryResult == RESULT_OK;
            send(message(0x0901, intField(0x7f, queryResult), byteField(4, 20)));
            if (queryResult == RESULT_OK) {
                send(message(0x090a));
            }
        }

        /**
         * 0x0909 with value 1 starts the transfer: the accessory asks for the whole package.
         */
        private void onStatusNotification(byte[] bytes) throws RemoteException {
            byte[] value = readField(bytes, 1);
            if (value != null && value.length == 1 && value[0] == 1) {
                received.reset();
                send(message(0x0903, intField(1, 0), intField(2, expectedPackage.length)));
            }
        }

        /**
         * 0x0904: code, chunk index byte, chunk data. When the whole package is in, 0x0906 tells
         * whether it is valid, with a restart time of 1 s.
         */
        private void onChunk(byte[] bytes) throws RemoteException {
            received.write(bytes, 3, bytes.length - 3);
            if (received.size() < expectedPackage.length) {
                return;
            }
            boolean isValid = Arrays.equals(received.toByteArray(), expectedPackage);
            send(message(0x0906, byteField(1, isValid ? 1 : 0), byteField(2, 1)));
        }

        private void send(byte[] message) throws RemoteException {
            AccessoryDeviceListener current = listener;
            if (current != null) {
                current.onDataReceived(address, message);
            }
        }
    }

    private static byte[] readField(byte[] bytes, int tag) {
        int position = 2;
        while (position + 1 < bytes.length) {
            int length = bytes[position + 1] & 0xff;
            if (bytes[position] == tag) {
                return Arrays.copyOfRange(bytes, position + 2, Math.min(bytes.length, position + 2 + length));
            }
            position += 2 + length;
        }
        return null;
    }

    private static byte[] message(int code, byte[]... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(code >> 8);
        out.write(code);
        for (byte[] field : fields) {
            out.write(field, 0, field.length);
        }
        return out.toByteArray();
    }

    private static byte[] intField(int tag, int value) {
        return new byte[] {(byte) tag, 4, (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
            (byte) value};
    }

    private static byte[] shortField(int tag, int value) {
        return new byte[] {(byte) tag, 2, (byte) (value >> 8), (byte) value};
    }

    private static byte[] byteField(int tag, int value) {
        return new byte[] {(byte) tag, 1, (byte) value};
    }

    private static byte[] bytesField(int tag, byte[] value) {
        byte[] field = new byte[value.length + 2];
        field[0] = (byte) tag;
        field[1] = (byte) value.length;
        System.arraycopy(value, 0, field, 2, value.length);
        return field;
    }
}
