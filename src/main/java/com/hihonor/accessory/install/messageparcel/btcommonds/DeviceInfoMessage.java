/*
 * Holds the identity of a connected accessory. mergeFrom decodes tagged UTF-8 and byte fields sent
 * by the accessory, setters let callers fill the same fields directly, and toAccessoryInfo turns
 * them into an AccessoryInfo. Decoding the model also splits it into prefix and suffix, and
 * decoding the serial number hands it to the install manager's communication callback. When the
 * AccessoryInfo is built, a missing general name is looked up through the Bluetooth adapter using
 * the stored MAC. The outgoing form written by writeTo carries thirteen byte fields, all with null
 * content, whose sizes computeSize adds in step.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import ouc.update.UpdateServiceHelper;
import com.hihonor.accessory.AccessoryInfo;
import accessory.AccessoryOucUtils;
import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.accessory.install.CommunicationCallbackWrap;
import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.android.bluetooth.BluetoothDeviceEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.DeviceInfoUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Accessory Device Info Message
 */
public class DeviceInfoMessage extends AbstractMessageParcel {
    /**
     * TAG_1 through TAG_11 are each written with null content by writeTo; of these, mergeFrom
     * reads only TAG_5, TAG_7, TAG_9 and TAG_10 and skips the rest.
     */
    private static final byte TAG_1 = 0x01;

    private static final byte TAG_2 = 0x02;

    private static final byte TAG_3 = 0x03;

    private static final byte TAG_4 = 0x04;

    private static final byte TAG_5 = 0x05;

    private static final byte TAG_6 = 0x06;

    private static final byte TAG_7 = 0x07;

    private static final byte TAG_8 = 0x08;

    private static final byte TAG_9 = 0x09;

    private static final byte TAG_10 = 0x0A;

    private static final byte TAG_11 = 0x0B;

    /**
     * Read by mergeFrom into deviceName and also written, with null content, by writeTo.
     */
    private static final byte DEVICE_NAME_TAG = 0x0C;

    /**
     * Only written by writeTo; an incoming field with this tag is skipped like any unknown one.
     */
    private static final byte RESERVED_TAG_13 = 0x0D;

    /**
     * This and the next three tags are read by mergeFrom but never written; 0x19 and 0x20 are hex,
     * so they are 25 and 32 in decimal.
     */
    private static final byte OTA_PACKAGE_NAME_TAG = 0x0F;

    private static final byte SUB_MODEL_ID_TAG = 0x19;

    private static final byte OTA_SERVER_TYPE_TAG = 0x20;

    private static final byte PROD_ID_TAG = 0x21;

    private static final String DEFAULT_ID_VALUE = "000001";

    private static final String LEGACY_ID_KEY = "000016";

    /**
     * Info type passed to BluetoothDeviceEx.getDeviceInfo when the general name is queried.
     */
    private static final int DEVICE_INFO_TYPE = 0x01;

    private static final String LOG_PREFIX = "ins:MesParcel0107:";

    private String deviceSn;

    private String deviceModel;

    /**
     * modelPrefix and modelSuffix are derived from deviceModel by parseDeviceModel and stay null
     * until a model tag is decoded.
     */
    private String modelPrefix;

    private String modelSuffix;

    private String softVersion;

    private String btMac;

    // 设备在市场上的通用名称
    private String deviceGeneralName;

    private String deviceName;

    private String otaPackageName;

    /**
     * Starts with one entry, put by the constructor, mapping LEGACY_ID_KEY to DEFAULT_ID_VALUE.
     */
    private HashMap<String, String> aliasMap = new HashMap<>();

    /**
     * subModelId and otaServerType hold the decimal text of a signed byte, padded to two
     * characters when mergeFrom decodes them; the setters store any string as given.
     */
    private String subModelId;

    private String otaServerType;

    private String prodId;

    /**
     * DeviceInfoMessage constructor
     */
    public DeviceInfoMessage() {
        aliasMap.put(LEGACY_ID_KEY, DEFAULT_ID_VALUE);
    }

    // Reads the Bluetooth device info for the given address, "" when unavailable
    private String queryDeviceInfo(String address) {
        // The adapter is reached through the application's BluetoothManager; each failure path
        // handled here returns an empty string rather than null, which the caller tests with
        // TextUtils.isEmpty.
        BluetoothAdapter localAdapter = ((BluetoothManager) UpdateServiceHelper.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (localAdapter == null) {
            LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "adapter null");
            return "";
        }
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which the
            // catch below turns into an empty result.
            BluetoothDevice localBluetoothDevice = localAdapter.getRemoteDevice(address);
            if (localBluetoothDevice != null) {
                return BluetoothDeviceEx.getDeviceInfo(localBluetoothDevice, DEVICE_INFO_TYPE);
            }
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "getRemoteDevice is null");
            return "";
        } catch (IllegalArgumentException e) {
            LogUtil.logError("ACC_OUC", LOG_PREFIX + "address is not a valid bluetooth address.");
            return "";
        }
    }

    // Splits the device model at its last '-' into prefix and suffix
    private void parseDeviceModel() {
        if (deviceModel == null) {
            LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "deviceModel is null");
            return;
        }
        // lastIndexOf keeps earlier dashes in the prefix: "ab-cd-01" gives prefix "ab-cd" and
        // suffix "01".
        int start = deviceModel.lastIndexOf("-");
        // An index of 0 (model starting with a dash) and -1 (no dash) are treated alike, giving an
        // empty prefix and the whole model as suffix, so "-01" keeps suffix "-01".
        if (start > 0) {
            modelPrefix = deviceModel.substring(0, start);
            modelSuffix = deviceModel.substring(start + 1);
        } else {
            modelPrefix = "";
            modelSuffix = deviceModel;
        }
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public void setDeviceSn(String deviceId) {
        this.deviceSn = deviceId;
    }

    public void setSoftVersion(String deviceSoftVersion) {
        this.softVersion = deviceSoftVersion;
    }

    public void setSubModelId(String deviceSubModelId) {
        this.subModelId = deviceSubModelId;
    }

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        // One null byte buffer size per field written in writeTo; the thirteen additions here
        // match its thirteen writeBytesField calls, so adding or removing a field there needs the
        // same change here.
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        size += OutputByteBufferNano.computeByteBufferSize(null);
        LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "computeSerializedSize " + size);
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input)
            throws IOException {
        // Each handled tag overwrites its field, so the last occurrence wins; every unlisted tag
        // is skipped and the loop ends when readTag returns 0.
        byte tag = input.readTag();
        while (tag != 0) {
            switch (tag) {
                case TAG_5:
                    // The MAC is logged only through encodeForTransport and the serial number
                    // below only through encodeForStorage, while the other fields are logged as
                    // decoded.
                    btMac = new String(input.readBytes(), "UTF-8");
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "DEVICE_BT_MAC_TAG string "
                            + AccessoryOucUtils.encodeForTransport(btMac));
                    break;
                case TAG_7:
                    softVersion = new String(input.readBytes(), "UTF-8");
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "DEVICE_SOFT_VERSION_TAG string " + softVersion);
                    break;
                case TAG_9:
                    deviceSn = new String(input.readBytes(), "UTF-8");
                    // The serial is pushed to the install manager's communication callback as soon
                    // as it is decoded; when no callback is registered it is only stored here.
                    CommunicationCallbackWrap callback = AccInstallManager.getInstance().getCommunicationCallback();
                    if (callback != null) {
                        callback.putMapDeviceId(deviceSn);
                    }
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "DEVICE_SN_TAG string "
                            + AccessoryOucUtils.encodeForStorage(deviceSn));
                    break;
                case TAG_10:
                    deviceModel = new String(input.readBytes(), "UTF-8");
                    // Parsing right after the assignment keeps modelPrefix and modelSuffix matched
                    // to the latest model tag.
                    parseDeviceModel();
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "DEVICE_MODEL_TAG string " + deviceModel);
                    break;
                case DEVICE_NAME_TAG:
                    deviceName = new String(input.readBytes(), "UTF-8");
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "DEVICE_NAME_TAG string " + deviceName);
                    break;
                case OTA_PACKAGE_NAME_TAG:
                    otaPackageName = new String(input.readBytes(), "UTF-8");
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "DEVICE_OTA_PACKAGENAME_TAG string " + otaPackageName);
                    break;
                case SUB_MODEL_ID_TAG:
                    // The byte becomes signed decimal text and a single character gets a leading
                    // zero: 5 becomes "05", 25 stays "25", and -3 stays "-3" because it already
                    // has two characters.
                    String tempSubModelId = String.valueOf(input.readByteField());
                    if (!TextUtils.isEmpty(tempSubModelId)) {
                        if (tempSubModelId.length() == 1) {
                            tempSubModelId = "0" + tempSubModelId;
                        }
                        subModelId = tempSubModelId;
                    }
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "subModelId: " + tempSubModelId);
                    break;
                case OTA_SERVER_TYPE_TAG:
                    // Same padding as the sub-model id: a byte of 1 gives "01".
                    String tempOtaServerType = String.valueOf(input.readByteField());
                    if (!TextUtils.isEmpty(tempOtaServerType)) {
                        if (tempOtaServerType.length() == 1) {
                            tempOtaServerType = "0" + tempOtaServerType;
                        }
                        otaServerType = tempOtaServerType;
                    }
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "deviceOtaServerType: " + tempOtaServerType);
                    break;
                case PROD_ID_TAG:
                    prodId = new String(input.readBytes(), "UTF-8");
                    LogUtil.logDebug("ACC_OUC", LOG_PREFIX + "deviceProdId: " + prodId);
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
        // Fields go out in tag order with null content; none of the values decoded by mergeFrom
        // are sent back.
        output.writeBytesField(TAG_1, null);
        output.writeBytesField(TAG_2, null);
        output.writeBytesField(TAG_3, null);
        output.writeBytesField(TAG_4, null);
        output.writeBytesField(TAG_5, null);
        output.writeBytesField(TAG_6, null);
        output.writeBytesField(TAG_7, null);
        output.writeBytesField(TAG_8, null);
        output.writeBytesField(TAG_9, null);
        output.writeBytesField(TAG_10, null);
        output.writeBytesField(TAG_11, null);
        output.writeBytesField(DEVICE_NAME_TAG, null);
        output.writeBytesField(RESERVED_TAG_13, null);
    }

    /**
     * Convert to AccessoryInfo
     *
     * @return return AccessoryInfo
     */
    public AccessoryInfo toAccessoryInfo() {
        AccessoryInfo accInfo = new AccessoryInfo();
        // Device name and package name both come from otaPackageName when it is present; otherwise
        // both fall back to modelPrefix, which is still null if no model tag was decoded.
        if (AccessoryOucUtils.isEmpty(otaPackageName)) {
            accInfo.setDeviceName(modelPrefix);
            accInfo.setPackageName(modelPrefix);
        } else {
            accInfo.setDeviceName(otaPackageName);
            accInfo.setPackageName(otaPackageName);
        }
        accInfo.setDeviceId(deviceSn);
        accInfo.setDeviceMac(btMac);
        accInfo.setPackageVersionCode(softVersion);
        accInfo.setFirmware(softVersion);

        // Both hashes are computed from the raw serial and MAC through encryptWithCache.
        accInfo.setDeviceIdHash(AccessoryOucUtils.encryptWithCache(deviceSn));
        accInfo.setDeviceMacHash(AccessoryOucUtils.encryptWithCache(btMac));
        // The general name is resolved in three steps: a value already held from the setter or an
        // earlier call, then a Bluetooth lookup by the stored MAC, then the device name chosen
        // above. Whatever is chosen is stored in the field, so a non-empty result skips the lookup
        // on later calls.
        deviceGeneralName = TextUtils.isEmpty(deviceGeneralName)
                ? queryDeviceInfo(getBtMac())
                : deviceGeneralName;
        if (TextUtils.isEmpty(deviceGeneralName)) {
            deviceGeneralName = accInfo.getDeviceName();
        }
        accInfo.setDeviceGeneralName(deviceGeneralName);
        // The UDID comes from DeviceInfoUtils rather than from any decoded field.
        accInfo.setUdid(DeviceInfoUtils.getUdid());
        accInfo.setDeviceSubModelId(subModelId);
        accInfo.setDeviceOtaServerType(otaServerType);
        accInfo.setDeviceProdId(prodId);
        return accInfo;
    }

    /**
     * Convert to AccessoryInfo
     *
     * @param mCategory accessory category info
     * @return return AccessoryInfo
     */
    public AccessoryInfo toAccessoryInfoWithCategory(String mCategory) {
        // Builds the full AccessoryInfo first, including the possible Bluetooth lookup, then sets
        // only the category on top.
        AccessoryInfo accInfo = this.toAccessoryInfo();
        accInfo.setCategory(mCategory);
        return accInfo;
    }

    public String getBtMac() {
        return btMac;
    }

    public String getModelPrefix() {
        return modelPrefix;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOtaPackageName() {
        return otaPackageName;
    }

    public String getOtaServerType() {
        return otaServerType;
    }

    public String getProdId() {
        return prodId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getSubModelId() {
        return subModelId;
    }

    @Override
    public String toString() {
        // MAC and serial go through the same encoders used in mergeFrom's logging; model, prod id
        // and server type are left out, and the text ends with a trailing ", ".
        return new StringBuffer().append("deviceBtMac=")
                .append(AccessoryOucUtils.encodeForTransport(btMac)).append(", ")
                .append("deviceSoftVersion=").append(softVersion).append(", ")
                .append("deviceSn=").append(AccessoryOucUtils.encodeForStorage(deviceSn))
                .append(", ").append("deviceName=").append(deviceName).append(", ")
                .append("deviceOtaPackageName=").append(otaPackageName).append(", ")
                .append("deviceSubModelId=").append(subModelId).append(", ").toString();
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setBtMac(String macAddress) {
        btMac = macAddress;
    }

    /**
     * A non-empty name set here is used by toAccessoryInfo in place of the Bluetooth lookup.
     */
    public void setDeviceGeneralName(String name) {
        deviceGeneralName = name;
    }

    public void setOtaPackageName(String packageName) {
        otaPackageName = packageName;
    }

    public void setOtaServerType(String otaServerType) {
        this.otaServerType = otaServerType;
    }
}
