package com.hihonor.android.tallavex.hotpatch.util;

/**
 * Hot patch helpers: the patch-type bit map (apk 1, fwk 2, kernel 64, modem 512 ...).
 */
public final class HotPatchUtil {
    private static final int[] HOT_PATCH_TYPES = {1, 2, 8, 64, 512};

    private HotPatchUtil() {
    }

    /**
     * True when the bit of patchBit is set in the patch-type map.
     */
    public static boolean hasPatchBit(int patchType, int patchBit) {
        return (patchType & patchBit) == patchBit;
    }

    public static int[] getHotPatchTypes() {
        return HOT_PATCH_TYPES.clone();
    }
}
