/*
 * Turns a patch-type bitmask into the list of handler instances to run, from each class's
 * getInstance(). Bit 1 adds KernelPatchManager, 2 ApkHotPatchManager, 64 FwkHotPatchManager and
 * 512 ModemHotPatchManager.
 */
package com.hihonor.android.tallavex.hotpatch;

import com.hihonor.android.tallavex.hotpatch.apk.ApkHotPatchManager;
import com.hihonor.android.tallavex.hotpatch.fwkhot.FwkHotPatchManager;
import com.hihonor.android.tallavex.hotpatch.kernel.KernelPatchManager;
import com.hihonor.android.tallavex.hotpatch.modemhot.ModemHotPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;

import java.util.ArrayList;

public class HotPatchFactory {
    /**
     * The checks run in a fixed order, so a mask with bits 1 and 512 lists KernelPatchManager
     * first. That order is also the order in which the manager starts the handlers.
     */
    public static ArrayList<BasePatchHandler> createPatchList(int patchType) {
        ArrayList<BasePatchHandler> patchHandlers = new ArrayList<>();

        if (HotPatchUtil.hasPatchBit(patchType, 1)) {
            patchHandlers.add(KernelPatchManager.getInstance());
        }
        if (HotPatchUtil.hasPatchBit(patchType, 2)) {
            patchHandlers.add(ApkHotPatchManager.getInstance());
        }
        if (HotPatchUtil.hasPatchBit(patchType, 64)) {
            patchHandlers.add(FwkHotPatchManager.getInstance());
        }
        if (HotPatchUtil.hasPatchBit(patchType, 512)) {
            patchHandlers.add(ModemHotPatchManager.getInstance());
        }

        return patchHandlers;
    }
}
