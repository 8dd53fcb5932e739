/*
 * Runs one survey check: it sends a request to the survey service, parses the reply and reports
 * the outcome to the caller's Handler as an integer message code. A reply that contains questions
 * replaces the rows of the local question table and copies the survey's description fields into
 * SurveyPrefs. A reply that contains only a survey URL stores that URL instead. Once any result
 * object arrives, the stored survey URL is cleared before the reply is inspected. The Handler is
 * the only channel back to the caller.
 */
package com.hihonor.android.tallavex.romsurvey.check;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.romsurvey.NspRequest;
import com.hihonor.android.tallavex.romsurvey.SurveyRequestBase;
import com.hihonor.android.tallavex.romsurvey.SurveyRequestInfo;
import com.hihonor.android.tallavex.romsurvey.protocol.RomSurveyXmlManager;
import com.hihonor.android.tallavex.romsurvey.protocol.SurveyRequestHelper;
import com.hihonor.android.tallavex.romsurvey.utils.RomSurveyUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import app.survey.db.SurveyQuestionDbHelper;
import prefs.SurveyPrefs;

public class RomSurveyAutoCheckThread implements Runnable {
    private static final String TAG = "RomSurveyAutoCheckThread";

    /**
     * Receives the outcome codes; messages are sent from whatever thread executes run, and the
     * Handler's own looper decides where they are handled.
     */
    private Handler handler;

    private Context context;

    /**
     * Sent when the request gives no result object at all, as opposed to code 3, which is sent
     * when a result exists but its message body is null.
     */
    public static final int MSG_NO_RESPONSE = 4;

    /**
     * Package-private, so instances are created from within this package; both arguments are kept
     * as given and are used on every run.
     */
    RomSurveyAutoCheckThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Builds the parameters from a fresh SurveyRequestInfo, passing false through to buildParams,
     * and performs the request synchronously against the base URL plus a fixed action path. A null
     * return is handled by run as no response.
     */
    private SurveyRequestBase.SurveyResult fetchSurvey() {
        SurveyRequestInfo info = new SurveyRequestInfo(context, null);
        String url = RomSurveyUtils.getBaseUrl();
        String action = "/SurveyBusiness/getSurveyV2Ext/1";
        return new NspRequest(context, url, action, SurveyRequestHelper.buildParams(context, info, false))
                .doRequest();
    }

    /**
     * The order of steps matters: a failed request returns before the URL is cleared, so the
     * previous URL stays in place, while any result, even one with no body, wipes it.
     */
    @Override
    public void run() {
        // Blocking network call, so run must not execute on the Handler's UI thread.
        SurveyRequestBase.SurveyResult result = fetchSurvey();
        if (result == null) {
            OucLog.info("SURV_OUC", TAG + " NspResponse is null");
            Message message = Message.obtain();
            message.what = MSG_NO_RESPONSE;
            handler.sendMessage(message);
            return;
        }

        // 先将url置空
        SurveyPrefs.setSurveyUrl(context, "");
        String response = result.getMsg();
        if (response == null) {
            OucLog.info("SURV_OUC", TAG + " response is null");
            handler.sendEmptyMessage(3);
            return;
        }

        // Questions take precedence: when the parsed reply has a non-null question list, any
        // survey URL in it is ignored, and the URL stays empty after the clear above.
        RomSurveyXmlManager.NewVersionInfo newVersionInfo = RomSurveyXmlManager.parseNewVersionInfo(response, context);
        if (newVersionInfo.getQuestions() != null) {
            saveQuestions(newVersionInfo);
        } else if (!TextUtils.isEmpty(newVersionInfo.getSurveyUrl())) {
            // surveyUrl有值，提醒
            SurveyPrefs.setSurveyUrl(context, newVersionInfo.getSurveyUrl());
            // The same code 1 is sent here and at the end of saveQuestions, so the code alone does
            // not say whether questions or a URL were stored.
            handler.sendEmptyMessage(1);
        } else {
            // Reached when the reply has neither questions nor a URL; the raw response is logged
            // and code -1 is sent.
            OucLog.info("SURV_OUC", TAG + " response =" + response);
            // surveyUrl为空
            handler.sendEmptyMessage(-1);
        }
    }

    /**
     * Replaces the table contents with the parsed list, then writes the survey metadata to
     * SurveyPrefs and sends code 1. If the database or cursor cannot be opened, the method returns
     * early, skipping the prefs writes and the message. An SQLiteException during the delete or
     * the inserts is only logged, and the prefs writes and code 1 still follow.
     */
    private void saveQuestions(RomSurveyXmlManager.NewVersionInfo newVersionInfo) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SurveyQuestionDbHelper.openDatabase(context);
            if (db == null) {
                return;
            }
            // The query is used only to learn whether rows exist; none of its columns are read.
            cursor = db.query("serveyquestion_tab", new String[]{
                    "_id", "type",
                    "subTitle", "question",
                    "options"}, null, null, null, null,
                    "_id");
            if (cursor == null) {
                return;
            }
            // Deleting every row before inserting leaves only the questions from the latest reply;
            // when the table is already empty, the delete is skipped.
            if (cursor.getCount() > 0) {
                db.delete("serveyquestion_tab", null, null);
            }
            int questionsSize = newVersionInfo.getQuestions().size();
            OucLog.info("SURV_OUC", TAG + " questionsSize=" + questionsSize);
            // Rows are inserted in list order; the return value of db.insert is not checked, so a
            // failed row does not stop the later ones.
            for (int index = 0; index < questionsSize; index++) {
                insertQuestion(db, "serveyquestion_tab",
                        newVersionInfo.getQuestions().get(index));
            }
        } catch (SQLiteException e) {
            OucLog.error("SURV_OUC", TAG + "writeDataToDb Exception");
        } finally {
            // The cursor and the database are closed in separate try blocks, so a failure closing
            // one still lets the other close.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    OucLog.error("SURV_OUC", TAG + "getQuestionData--->Exception");
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    OucLog.error("SURV_OUC", TAG + "getQuestionData--->Exception");
                }
            }
        }
        // These writes come after the finally block, so they run even when a table write threw,
        // but not after either early return.
        SurveyPrefs.setStartDesc(context, newVersionInfo.getStartDesc());
        SurveyPrefs.setStatus(context, newVersionInfo.getStatus());
        SurveyPrefs.setSurveyId(context, newVersionInfo.getSurveyId());
        SurveyPrefs.setEndDesc(context, newVersionInfo.getEndDesc());
        SurveyPrefs.setTitle(context, newVersionInfo.getTitle());
        handler.sendEmptyMessage(1);
    }

    /**
     * Maps one parsed question to a row, field by field; the caller owns db and closes it after
     * the loop.
     */
    private void insertQuestion(@androidx.annotation.NonNull SQLiteDatabase db, @androidx.annotation.NonNull String table,
                                @androidx.annotation.NonNull RomSurveyXmlManager.NewVersionInfo.Question question) {
        ContentValues values = new ContentValues();
        values.put("_id", question.getId());
        values.put("type", question.getType());
        values.put("subTitle", question.getSubTitle());
        values.put("question", question.getQuestionContent());
        values.put("options", question.getQuestionOptions());

        db.insert(table, null, values);
    }
}
