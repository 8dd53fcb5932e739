/*
 * Picks one device identifier and its type for a context. It tries values already cached by the
 * subclass first, then values fetched into the shared DeviceIdCache held by ServiceRegistry.
 * getDeviceId checks the cached UDID, then IMEI, then SN. When none is cached, whether a key is
 * available decides between a UDID-first and an SN-first lookup, both driven by the flag bits from
 * getIdFlags. The four private getters fill an empty cache field from DeviceIdSource, so a
 * non-empty value is fetched only once.
 */
package com.hihonor.hianalytics;

import android.content.Context;
import android.text.TextUtils;

public abstract class DeviceIdProvider {
    public abstract int getIdFlags();

    public abstract String cachedUdid();

    public abstract String cachedImei();

    public abstract String cachedSn();

    public abstract String deriveUdid(String sn);

    public DeviceId getDeviceId(Context context) {
        String udid = this.cachedUdid();
        if (!TextUtils.isEmpty(udid)) {
            return new DeviceId(IdType.UDID, udid);
        }
        String imei = this.cachedImei();
        if (!TextUtils.isEmpty(imei)) {
            return new DeviceId(IdType.IMEI, imei);
        }
        // The key check runs before the SN lookup and decides both the SN branch and which
        // resolver runs; as a side effect it stores the key in the shared cache.
        boolean hasKey = this.hasValidKey();
        String sn = this.cachedSn();
        if (!TextUtils.isEmpty(sn)) {
            if (hasKey) {
                return new DeviceId(IdType.SN, sn);
            }
            // Without a key, a cached SN is not returned as is; it goes through deriveUdid and is
            // reported as a UDID.
            return new DeviceId(IdType.UDID, this.deriveUdid(sn));
        }
        if (hasKey) {
            return this.resolveUdidFirst(this.getIdFlags(), context);
        }
        return this.resolveSnFirst(this.getIdFlags(), context);
    }

    /**
     * Any nonzero flags try the UDID first; bit 2 then allows IMEI and bit 1 allows SN. Example:
     * with flags 3, no UDID and no IMEI, this returns type SN with whatever getSn yields, even an
     * empty value.
     */
    private DeviceId resolveUdidFirst(int flags, Context context) {
        String udid = "";
        if (flags != 0) {
            udid = this.getUdid();
            if (!TextUtils.isEmpty(udid)) {
                return new DeviceId(IdType.UDID, udid);
            }
        }
        if ((flags & 2) != 0) {
            udid = this.getImei(context);
            if (!TextUtils.isEmpty(udid)) {
                return new DeviceId(IdType.IMEI, udid);
            }
        }
        if ((flags & 1) != 0) {
            udid = this.getSn(context);
            return new DeviceId(IdType.SN, udid);
        }
        // Reached only when bit 1 is clear; the value is the last empty lookup result or the
        // initial empty string.
        return new DeviceId(IdType.EMPTY, udid);
    }

    /**
     * Has no UDID lookup: SN is preferred, and IMEI is the fallback, returned under type IMEI even
     * when empty.
     */
    private DeviceId resolveSnFirst(int flags, Context context) {
        String sn = "";
        // 标志位：1 为SN，2 为IMEI，4 与 1 同时存在时由SN派生UDID
        if ((flags & 4) != 0 && (flags & 1) != 0) {
            // Example: flags 5 sets both bits, so the SN is fetched and converted without checking
            // whether it is empty.
            return new DeviceId(IdType.UDID, this.deriveUdid(this.getSn(context)));
        }
        if ((flags & 1) != 0) {
            sn = this.getSn(context);
            if (!TextUtils.isEmpty(sn)) {
                return new DeviceId(IdType.SN, sn);
            }
        }
        if ((flags & 2) != 0) {
            String imei = this.getImei(context);
            return new DeviceId(IdType.IMEI, imei);
        }
        return new DeviceId(IdType.EMPTY, sn);
    }

    private String getImei(Context context) {
        DeviceIdCache config = ServiceRegistry.getInstance().getConfig();
        if (TextUtils.isEmpty(config.getImei())) {
            config.setImei(DeviceIdSource.getImei(context));
        }
        return config.getImei();
    }

    private String getSn(Context context) {
        DeviceIdCache config = ServiceRegistry.getInstance().getConfig();
        if (TextUtils.isEmpty(config.getSn())) {
            config.setSn(DeviceIdSource.getSn(context));
        }
        return config.getSn();
    }

    /**
     * True only when the cached or freshly fetched key is non-empty; an empty fetch leaves the
     * cache empty, so the source is asked again on the next call.
     */
    private boolean hasValidKey() {
        DeviceIdCache config = ServiceRegistry.getInstance().getConfig();
        if (TextUtils.isEmpty(config.getKey())) {
            config.setKey(DeviceIdSource.getKey());
        }
        return !TextUtils.isEmpty(config.getKey());
    }

    private String getUdid() {
        DeviceIdCache config = ServiceRegistry.getInstance().getConfig();
        if (TextUtils.isEmpty(config.getUdid())) {
            config.setUdid(DeviceIdSource.getUdid());
        }
        return config.getUdid();
    }
}
