/*
 * Invite screen that leads into the survey. On submit it opens NpsQuestionActivity with the survey
 * info and launch flags, reports an event and finishes. On exit it reports a different event. It
 * listens on the event bus and closes its task on an event with code 17, unless it was opened from
 * the message center.
 */
package com.hihonor.nps.ui.json;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.report.ReportHelper;
import com.hihonor.nps.util.EventPoster;
import com.hihonor.nps.util.NpsConstants;
import com.hihonor.nps.util.NpsHelper;

import holder.TaggedValue;

public class NpsInviteActivity extends SurveyInviteActivity {
    @Override
    protected void handleEventMessage(TaggedValue taggedValue) {
        if (taggedValue != null) {
            LogUtil.logInfo("NPS_OUC", "消息通知 = >" + taggedValue.getCode());
            if (taggedValue.getCode() == 17) {
                Intent intent = getIntent();
                // Screens opened from the message center stay open on this event; all others
                // finish and remove the task.
                if (intent == null || !intent.getBooleanExtra("isFromMsgCenter", false)) {
                    LogUtil.logInfo("NPS_OUC", "EXIT_NPS");
                    finishAndRemoveTask();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The event is posted before super.onCreate, so it goes out before the base class sets up
        // the screen.
        EventPoster.postEvent();
        LogUtil.logInfo("NPS_OUC", "NpsInviteActivity onCreate notifyExitNps.");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        LogUtil.logInfo("NPS_OUC", "NpsInviteActivity onDestroy.");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtil.logInfo("NPS_OUC", "NpsInviteActivity onPause.");
        super.onPause();
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void onSubmitAction() {
        if (npsInfo != null) {
            Intent intent = new Intent(this, NpsQuestionActivity.class);
            Intent sourceIntent = getIntent();
            // The message-center flag is passed on, so the question screen follows the same exit
            // rule.
            if (sourceIntent != null && sourceIntent.getBooleanExtra("isFromMsgCenter", false)) {
                intent.putExtra("isFromMsgCenter", true);
            }

            intent.putExtras(NpsHelper.buildNpsInfoBundle(npsInfo));
            intent.putExtra(NpsConstants.PrefKeys.FROM_SETTINGS_CARD_KEY, fromPush);
            startActivity(intent);
            // Reported after the question screen is started, with the survey batch as the value.
            ReportHelper.reportBaseEvent(992730851, String.valueOf(npsInfo.getBatch()));
        }

        LogUtil.logInfo("NPS_OUC", "NpsInviteActivity gotoAnswer finish.");
        // Runs even when npsInfo is null, so the invite screen always closes on submit.
        finish();
    }

    @Override
    protected void onBeforeExit() {
        // npsInfo is null-checked here, as in onSubmitAction.
        if (npsInfo != null) {
            ReportHelper.reportBaseEvent(992730852, String.valueOf(npsInfo.getBatch()));
        }
        super.onBeforeExit();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
}
