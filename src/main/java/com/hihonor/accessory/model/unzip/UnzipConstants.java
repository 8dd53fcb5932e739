/*
 * Holds the initial capacity shared by the result maps and lists of the unzip tasks.
 */
package com.hihonor.accessory.model.unzip;

public final class UnzipConstants {
    public static final int HASH_MAP_INIT_SIZE = 32;

    private UnzipConstants() {
    }
}
