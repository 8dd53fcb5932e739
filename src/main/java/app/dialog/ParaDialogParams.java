/*
 * Builds the DialogConfig for para update dialogs from a type code, covering hot and cold install
 * or download, rollback, push consent, network and failure notices. getConfig runs four grouped
 * switches on a fresh config. Their case sets do not overlap, so at most one group writes
 * anything, and an unlisted type returns an empty default config. Several cases share
 * applyRemindTitleAndLater, whose title depends on device kind and, on smart-home devices, on the
 * classify list from VeldaRoUtils.
 */
package app.dialog;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.dialog.ParaDialogHelper;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogWrapper;

import java.util.List;
import java.util.Optional;

public class ParaDialogParams implements DialogWrapper.ConfigProvider {
    /**
     * Captured once at class initialization and shared by all instances and every helper method
     * for string lookup.
     */
    private static Context appContext = TallaVexApplication.getInstance();

    private void setColdUpdateParams(DialogConfig config, int dialogType) {
        switch (dialogType) {
            // Type 411 gets the remind title and a later positive button from the helper, then its
            // own subtitle and install-and-restart negative label. Type 417 and hot types 408 and
            // 416 follow the same pattern.
            case 411:
                applyRemindTitleAndLater(config);
                config.setSubtitle(appContext.getString(R.string.para_cold_install_msg));
                config.setNegativeText(appContext.getString(R.string.para_install_restart));
                break;
            case 417:
                applyRemindTitleAndLater(config);
                config.setSubtitle(appContext.getString(R.string.tv_para_cold_download_msg));
                config.setNegativeText(appContext.getString(R.string.para_download_restart));
                break;
            case 412:
                // Types 412, 420 and 421 set type -1 so AlertDialogWrapper picks its dedicated
                // theme. Type 412 fills all five text fields itself instead of using the remind
                // helper.
                config.setType(-1);
                config.setTitle(appContext.getString(R.string.para_update_notification_title));
                config.setSubtitle(appContext.getString(R.string.para_need_reboot));
                config.setNegativeText(appContext.getString(R.string.para_restart_now));
                config.setPositiveText(appContext.getString(R.string.para_learn_more));
                config.setNeutralText(appContext.getString(R.string.para_later));
                break;
            default:
                break;
        }
    }

    private void setHotUpdateParams(DialogConfig config, int dialogType) {
        switch (dialogType) {
            case 408:
                applyRemindTitleAndLater(config);
                config.setSubtitle(appContext.getString(R.string.para_hot_install_msg));
                config.setNegativeText(appContext.getString(R.string.para_install_effect));
                break;
            case 416:
                applyRemindTitleAndLater(config);
                config.setSubtitle(appContext.getString(R.string.tv_para_hot_download_msg));
                config.setNegativeText(appContext.getString(R.string.para_download_update));
                break;
            case 421:
                // Type 421 sets only the button labels, leaving title and subtitle unset.
                config.setType(-1);
                config.setNegativeText(appContext.getString(R.string.notification_update_btn));
                config.setNeutralText(appContext.getString(R.string.para_later));
                break;
            case 420:
                config.setType(-1);
                config.setTitle(appContext.getString(R.string.para_update_notification_title));
                config.setSubtitle(appContext.getString(R.string.para_message_install));
                config.setNegativeText(appContext.getString(R.string.notification_install_btn));
                config.setPositiveText(appContext.getString(R.string.para_learn_more));
                config.setNeutralText(appContext.getString(R.string.para_later));
                break;
            default:
                break;
        }
    }

    private void setPushAndNetworkParams(DialogConfig config, int dialogType) {
        switch (dialogType) {
            case 414:
                config.setTitle(appContext.getString(R.string.para_push_receive_title));
                config.setNegativeText(appContext.getString(R.string.para_push_receive_button_agree));
                config.setPositiveText(appContext.getString(R.string.para_push_receive_button_disagree));
                break;
            case 405:
                config.setTitle(appContext.getString(R.string.Emotion_50_installauth_no_network_tip));
                config.setSubtitle(appContext.getString(R.string.error_not_connection_toast));
                config.setNegativeText(appContext.getString(R.string.para_ok));
                break;
            case 418:
            case 422:
                // The title is set only if getRemindTitle returns a value. The subtitle formats
                // the cache size from ParaDialogHelper into the resource string, and types 418 and
                // 422 produce identical configs.
                getRemindTitle(appContext).ifPresent(config::setTitle);
                config.setSubtitle(appContext.getString(
                        R.string.para_network_wifi_to_mobile_content, ParaDialogHelper.formatCacheSize()));
                config.setNegativeText(appContext.getString(R.string.para_continue));
                config.setPositiveText(appContext.getString(R.string.para_cancel));
                break;
            case 415:
                // Type 415 sets only an installing subtitle, with no title or buttons.
                config.setSubtitle(appContext.getString(R.string.installing));
                break;
            case 407:
                config.setSubtitle(appContext.getString(R.string.para_install_failed_message));
                config.setNegativeText(appContext.getString(R.string.button_know));
                break;
            case 406:
                config.setTitle(appContext.getString(R.string.notify));
                config.setSubtitle(appContext.getString(R.string.update_download_failed));
                config.setNegativeText(appContext.getString(R.string.yes));
                break;
            case 403:
                applyRemindTitleAndLater(config);
                config.setNegativeText(appContext.getString(R.string.para_restart_now));
                // Unlike the other remind-helper cases, 403 keeps the helper's later positive
                // button but has no subtitle, and it also switches to type -1.
                config.setType(-1);
                break;
            case 419:
                config.setTitle(appContext.getString(R.string.auto_update_text));
                config.setSubtitle(appContext.getString(R.string.turn_on_auto_update_info));
                config.setNegativeText(appContext.getString(R.string.turn_on));
                config.setPositiveText(appContext.getString(R.string.cancel_action));
                break;
            default:
                break;
        }
    }

    private void setRollbackParams(DialogConfig config, int dialogType) {
        // Only type 401 is handled; its later label goes on the positive button, the same slot
        // applyRemindTitleAndLater uses.
        if (dialogType == 401) {
            config.setTitle(appContext.getString(R.string.optimization_app_software_update_name));
            config.setSubtitle(appContext.getString(R.string.para_rollback_remind_content));
            config.setNegativeText(appContext.getString(R.string.para_restart));
            config.setPositiveText(appContext.getString(R.string.remain_later));
        }
    }

    private Optional<String> getRemindTitle(Context context) {
        // A null context yields no title, so callers leave the config's title unchanged.
        // Non-smart-home devices always get the notification title.
        if (context == null) {
            return Optional.empty();
        }
        if (!DeviceUtils.isSmartHome()) {
            return Optional.of(context.getString(R.string.para_update_notification_title));
        }
        List<Integer> dcotaDownLoadList = VeldaRoUtils.getClassifyList();
        if (dcotaDownLoadList.isEmpty()) {
            OucLog.info("PARA_OUC", "para classifyList is empty");
            return Optional.of(context.getString(R.string.para_remind_dialog_title_3));
        }
        // The first classify entry picks the family, and a list longer than one picks the
        // multi-item variant. [2] gives title_2, [2, 3] gives title_5, [3] gives title_1 and [3,
        // 1] gives title_4. A first entry of 1 or any other value gives title_3, the same as an
        // empty list.
        switch (dcotaDownLoadList.get(0)) {
            case 1:
                return Optional.of(context.getString(R.string.para_remind_dialog_title_3));
            case 2:
                return dcotaDownLoadList.size() > 1
                        ? Optional.of(context.getString(R.string.para_remind_dialog_title_5))
                        : Optional.of(context.getString(R.string.para_remind_dialog_title_2));
            case 3:
                return dcotaDownLoadList.size() > 1
                        ? Optional.of(context.getString(R.string.para_remind_dialog_title_4))
                        : Optional.of(context.getString(R.string.para_remind_dialog_title_1));
            default:
                return Optional.of(context.getString(R.string.para_remind_dialog_title_3));
        }
    }

    private void applyRemindTitleAndLater(DialogConfig config) {
        // A null config is only logged, leaving nothing set.
        if (config == null) {
            OucLog.info("PARA_OUC", "params is null");
            return;
        }
        getRemindTitle(appContext).ifPresent(config::setTitle);
        // The later label always lands on the positive slot, and every caller then sets its own
        // negative action text.
        config.setPositiveText(appContext.getString(R.string.para_later));
    }

    @Override
    public DialogConfig getConfig(int dialogType) {
        // Order does not change the result, since no type appears in two groups; each call returns
        // a newly created config.
        DialogConfig config = new DialogConfig();
        setHotUpdateParams(config, dialogType);
        setColdUpdateParams(config, dialogType);
        setRollbackParams(config, dialogType);
        setPushAndNetworkParams(config, dialogType);
        return config;
    }
}
