/*
 * Common base for the batch result handlers that ParaResultDispatcher chooses; the dispatcher
 * calls exactly one of handleNoUpdate or handleUpdated per batch. Subclasses can call
 * updateCotaPara to notify the installed modules. It resolves each item id to its registration and
 * sends the config-updated broadcast through sendUpdateBroadcast.
 */
package com.hihonor.android.tallavex.para.result;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.utils.ParaConstant;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.List;

/**
 * Base of the install-result handlers: hot installs finish at once, cold ones after a restart.
 */
public abstract class ParaResultHandler {
    /**
     * Used by subclasses for broadcasts and other platform calls.
     */
    protected final Context context;

    /**
     * The full deduplicated batch, whereas handleUpdated receives only the installed subset of it.
     */
    protected final List<ParaComponent> components;

    protected ParaResultHandler(Context context, List<ParaComponent> components) {
        this.context = context;
        this.components = components;
    }

    /**
     * No component of the batch was installed.
     */
    public abstract void handleNoUpdate();

    /**
     * The given components were installed.
     */
    public abstract void handleUpdated(List<ParaComponent> paras);

    /**
     * Tells each installed module that its config changed; modules with a restart delay were told
     * already when their unpack finished.
     */
    protected void updateCotaPara(Context context, List<ParaComponent> paras) {
        // A null list sends nothing; an empty list does the same through the loop.
        if (paras == null) {
            return;
        }
        for (ParaComponent para : paras) {
            // Items without a registration are skipped without any log.
            ParaRegisterInfo info = ParaRegisterManager.getInstance().getRegisterInfo(para.getItemId());
            if (info != null && info.getRestartDelay() == 0) {
                sendUpdateBroadcast(context, info);
            }
        }
    }

    /**
     * Sends the config-updated broadcast to the module's registered receiver.
     */
    public static void sendUpdateBroadcast(Context context, ParaRegisterInfo info) {
        // Returns without sending anything, so callers need not check for null first.
        if (context == null || info == null) {
            return;
        }
        Intent intent = new Intent(ParaConstant.IntentAction.CFG_UPDATED_ACTION);
        // With a registered receiver the intent is made explicit to that component; without one it
        // goes out as a plain action broadcast.
        if (info.getReceiver() != null) {
            intent.setComponent(new ComponentName(info.getReceiver().packageName, info.getReceiver().name));
        }
        // These extras let the receiver find which config directory and which type and subtype
        // changed.
        intent.putExtra("cfgDir", info.getCfgDir());
        intent.putExtra("type", info.getType());
        intent.putExtra("subtype", info.getSubtype());
        OucLog.info("PARA_OUC", "sendUpdateBroadcast cfgDir:" + info.getCfgDir());
        context.sendBroadcast(intent);
    }
}
