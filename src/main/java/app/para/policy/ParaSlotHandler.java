/*
 * Reacts to a SIM slot broadcast by comparing the operator key it carries with the key last stored
 * for that slot, and starts a parameter check when the key has changed. The stored key and the
 * retry flags live in ParaPreferences, so each call updates the state that the next call compares
 * against. Until the startup guide is finished, the key is only recorded.
 */
package app.para.policy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.log.OucLog;

public class ParaSlotHandler {
    private static final String TAG = "PARA_OUC";
    private static final String SLOT_KEY = "slot";
    private static final String OPKEY_KEY = "opkey";
    private static volatile ParaSlotHandler mInstance;

    private ParaSlotHandler() {
    }

    /**
     * Returns true only when opKey is non-empty and a stored value exists. A null stored value
     * gives false, and an empty stored value counts as changed. Example: stored "A" with incoming
     * "B" gives true, while incoming "A" gives false.
     */
    private boolean isOpKeyChanged(String opKey, int slotId) {
        String lastOpKey = ParaPreferences.getInstance().getLastSimIdentify(slotId);
        return !TextUtils.isEmpty(opKey) && lastOpKey != null && (TextUtils.isEmpty(lastOpKey) || !opKey.equals(
            lastOpKey));
    }

    public static ParaSlotHandler getInstance() {
        if (mInstance == null) {
            synchronized (ParaSlotHandler.class) {
                if (mInstance == null) {
                    mInstance = new ParaSlotHandler();
                }
            }
        }
        return mInstance;
    }

    public void handleSlotIntent(Context context, Intent intent) {
        int slotId = IntentExtras.getIntExtraSafe(intent, SLOT_KEY, -1);
        String opKey = IntentExtras.getStringExtraWithDefault(intent, OPKEY_KEY, "");
        // Only slots 0 and 1 are handled; a missing slot extra reads as -1 and is rejected here.
        if ((slotId != 0 && slotId != 1) || TextUtils.isEmpty(opKey)) {
            OucLog.info(TAG, "SlotId invalid or Opkey is null");
            return;
        }
        if (!CommonUtils.isStartupGuideFinished(context)) {
            OucLog.info(TAG, "StartUpGuideNotFinished");
            // Because the key is recorded here, the same key arriving after setup no longer counts
            // as a change, so no check runs for it.
            ParaPreferences.getInstance().setLastSimIdentify(opKey, slotId);
            return;
        }
        if (isOpKeyChanged(opKey, slotId)) {
            ParaPreferences.getInstance().setLastSimIdentify(opKey, slotId);
            // The retry flag is set before the network and pending-work checks, so it stays set
            // when either of them returns early.
            ParaPreferences.getInstance().setSimChangeNeedRetry(true);
            if (!VeldaRoUtils.isNetworkAvailableNotRoaming(TallaVexApplication.getInstance())) {
                return;
            }
            if (ParaInfoManager.getInstance().isUndone()) {
                OucLog.info(TAG, "need block polling");
                ParaPreferences.getInstance().setNeedRetryCheck(true);
                return;
            }
            ParaCheckRunner.startCheckPara(true, false);
        }
    }
}
