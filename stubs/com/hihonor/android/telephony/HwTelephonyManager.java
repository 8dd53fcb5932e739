// Stand-in for the phone vendor's telephony extension (com.hihonor.android.telephony), called
// members only: whether a card slot holds an embedded SIM, answered from the framework's
// EuiccManager.
package com.hihonor.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.UiccCardInfo;

import java.util.List;

/**
 * Vendor telephony queries.
 */
public class HwTelephonyManager {
    private static final HwTelephonyManager INSTANCE = new HwTelephonyManager();

    public static HwTelephonyManager getDefault() {
        return INSTANCE;
    }

    /**
     * @return true when the card in the slot is an embedded SIM
     */
    public boolean isEuicc(int slotId) {
        Context context = ActivityThread.currentApplication();
        TelephonyManager tm = context == null ? null : context.getSystemService(TelephonyManager.class);
        if (tm == null) {
            return false;
        }
        try {
            List<UiccCardInfo> cards = tm.getUiccCardsInfo();
            for (UiccCardInfo card : cards) {
                if (card.getPhysicalSlotIndex() == slotId) {
                    return card.isEuicc();
                }
            }
        } catch (SecurityException e) {
            return false;
        }
        return false;
    }
}
