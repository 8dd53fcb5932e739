/*
 * Decodes a package check reply into a validity byte and a status value, each optional, and
 * exposes both through getters; sending adds nothing beyond the base parcel.
 */
package com.hihonor.accessory.install.messageparcel.btcommonds;

import com.hihonor.accessory.install.messageparcel.protocol.AbstractMessageParcel;
import com.hihonor.accessory.install.messageparcel.protocol.InputByteBufferNano;
import com.hihonor.accessory.install.messageparcel.protocol.OutputByteBufferNano;
import com.hihonor.basemodule.log.LogUtil;

import java.io.IOException;

/**
 * Package validity
 */
public class PackageValidityMessage extends AbstractMessageParcel {
    private static final byte PACKAGE_VALIDITY_TAG = 0x01;

    private static final byte PACKAGE_STATUS_TAG = 0x02;

    private static final String LOG_PREFIX = "ins:MesParcel0906:";

    /**
     * Kept signed: 0xC8 on the wire reads back as -56, unlike packageStatus.
     */
    private byte packageValidity;

    private int packageStatus = 0;

    @Override
    protected int computeSize() {
        int size = super.computeSize();
        return size;
    }

    @Override
    public AbstractMessageParcel mergeFrom(InputByteBufferNano input) throws IOException {
        byte tag = input.readTag();
        while (tag != 0) {
            switch (tag) {
                case PACKAGE_VALIDITY_TAG:
                    packageValidity = input.readByteField();
                    LogUtil.logInfo("ACC_OUC", LOG_PREFIX + "PACKAGE_VALIDITY_TAG:"
                            + packageValidity);
                    break;
                case PACKAGE_STATUS_TAG:
                    // Masked to unsigned, so 0xC8 becomes 200; the field stays 0 when this tag is
                    // absent.
                    packageStatus = input.readByteField() & 0xFF;
                    break;
                default:
                    // Unknown tags are skipped so both known fields can still be read.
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

    public byte getPackageValidity() {
        return packageValidity;
    }

    public int getPackageStatus() {
        return packageStatus;
    }
}
