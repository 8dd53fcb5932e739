/*
 * A class with no members; the private constructor blocks instantiation.
 */
package com.hihonor.accessory.model.unzip;

public final class UnzipStatus {
    private UnzipStatus() {

    }
}
