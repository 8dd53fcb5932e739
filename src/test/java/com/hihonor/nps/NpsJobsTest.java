/*
 * Exercises the survey feature end to end against a local server started for each test. setUp
 * serves an activation date ten days in the past, the batch spec "1:5-30;", survey "1" as one
 * essay question and a privacy statement in the default language. It also stores the server URL
 * and two uuids in shared preferences. Tests run screens and services with Robolectric and then
 * inspect what the server received, what was broadcast or started, or what was stored. waitFor is
 * the shared way to wait: it idles the main looper between checks until a condition holds or ten
 * seconds pass.
 */
package com.hihonor.nps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.nps.bean.response.GroupQuestionInfo;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.network.Request;
import com.hihonor.nps.network.RequestFactory;
import com.hihonor.nps.question.NpsChecker;
import com.hihonor.nps.question.reciver.NpsNotificationRemoveReceiver;
import com.hihonor.nps.question.reciver.NpsReciver;
import com.hihonor.nps.question.service.NpsJobService;
import com.hihonor.nps.question.service.SurveyCommitService;
import com.hihonor.nps.ui.HelpCenterActivity;
import com.hihonor.nps.ui.NpsPrivacyActivity;
import com.hihonor.nps.ui.NpsPrivacyWebActivity;
import com.hihonor.nps.ui.json.NpsInviteActivity;
import com.hihonor.nps.ui.json.NpsQuestionActivity;
import com.hihonor.nps.ui.widget.StarRatingView;
import com.hihonor.nps.util.CardBatch;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.NpsConstants;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.nps.util.SpUtils;
import com.hihonor.nps.util.WaitDataDb;
import com.hihonor.nps.webapi.WebApiManager;

import update.config.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.LocalUpdateServer;
import server.NpsRoutes;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The survey jobs: the periodic check job, fetching a survey from the survey server, showing it,
 * answering it and sending the answers, and the notification receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class NpsJobsTest {
    /**
     * One required essay question with a title and end text. It is served as survey "1" and also
     * parsed directly by the screen tests.
     */
    private static final String ESSAY_SURVEY = "{\"title\":\"Your phone\",\"endDesc\":\"Thanks\",\"questions\":["
            + "{\"id\":\"q1\",\"type\":\"essay\",\"question\":\"What would you improve?\",\"required\":true}]}";

    private Application app;

    private LocalUpdateServer server;

    private NpsRoutes routes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalUpdateServer.start();
        // Activation date ten days back (10 × 24 × 3600 × 1000 ms). That age falls inside batch
        // 1's 5–30 range, as the batch age test below checks.
        String activated = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
        routes = NpsRoutes.register(server, Map.of(android.os.Build.UNKNOWN, activated), "1:5-30;",
                Map.of("1", ESSAY_SURVEY), Map.of(DeviceUtils2.getDefaultLangCode(), "We keep your answers private"));
        // commit writes synchronously, so the URL is stored before any code under test reads it.
        app.getSharedPreferences("tallavex_config", 0).edit().putString(UpdateSettings.KEY_SERVER_URL, server.url()).commit();
        SpUtils.saveString(app, "nps_file2", "nps_uuid", "uuid-1");
        SpUtils.saveString(app, "nps_file2", "nps_uuid2", "uuid-2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startSchedulesTheCheckJobOnce() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The job already exists before the test schedules anything. Calling checkAndSchedule
        // again must still leave a single job with id 10000.
        assertNotNull(scheduler.getPendingJob(10000));
        NpsJobService.checkAndSchedule(app, "application");
        assertEquals(1, scheduler.getAllPendingJobs().stream().filter(job -> job.getId() == 10000).count());
    }

    @Test
    public void surveyIsFetchedShownAnsweredAndSent() {
        AtomicReference<NpsInfo> fetched = new AtomicReference<>();
        // Of the five callback arguments, only the survey info is kept. The check finishes
        // asynchronously, hence the wait.
        new NpsChecker(app, (isSuccess, isNeedSurvey, surveyUrl, npsInfo, batch) -> fetched.set(npsInfo)).check();
        waitFor(() -> fetched.get() != null);
        assertEquals("What would you improve?", fetched.get().getQuestions().get(0).getQuestion());

        Intent open = new Intent(app, NpsQuestionActivity.class).putExtras(NpsHelper.buildNpsInfoBundle(fetched.get()));
        ActivityController<NpsQuestionActivity> screen = Robolectric.buildActivity(NpsQuestionActivity.class, open).setup();
        EditText answer = screen.get().findViewById(update.config.R.id.edit_answer);
        answer.setText("A longer battery life");
        // Idles the looper so that pending work on the main thread has run before nextPage submits
        // the answer.
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().nextPage();

        // Robolectric records started services without running them, so the test takes the intent
        // and runs SurveyCommitService itself.
        Intent commit = shadowOf(app).getNextStartedService();
        assertEquals(SurveyCommitService.class.getName(), commit.getComponent().getClassName());
        Robolectric.buildService(SurveyCommitService.class, commit).create().startCommand(0, 1);
        waitFor(() -> !routes.answers().isEmpty());
        assertTrue(routes.answers().get(0).contains("A longer battery life"));
    }

    @Test
    public void pastingPastTheLimitKeepsTheFirstTwoHundredCharacters() {
        Intent open = new Intent(app, NpsQuestionActivity.class)
                .putExtras(NpsHelper.buildNpsInfoBundle(JsonUtils.fromJson(ESSAY_SURVEY, NpsInfo.class)));
        EditText answer = Robolectric.buildActivity(NpsQuestionActivity.class, open).setup().get()
                .findViewById(update.config.R.id.edit_answer);
        answer.getText().append("a".repeat(150));
        answer.getText().append("b".repeat(3000));
        assertEquals("a".repeat(150) + "b".repeat(50), answer.getText().toString());
        assertEquals(200, answer.getSelectionStart());
    }

    @Test
    public void groupedSurveyComesBackFromItsSavedState() {
        // Two essay questions sharing group "g" are expected back as one GroupQuestionInfo whose
        // second entry is "Camera?".
        String grouped = "{\"title\":\"Your phone\",\"questions\":["
                + "{\"id\":\"q1\",\"type\":\"essay\",\"group\":\"g\",\"question\":\"Battery?\"},"
                + "{\"id\":\"q2\",\"type\":\"essay\",\"group\":\"g\",\"question\":\"Camera?\"}]}";
        Intent open = new Intent(app, NpsQuestionActivity.class)
                .putExtras(NpsHelper.buildNpsInfoBundle(JsonUtils.fromJson(grouped, NpsInfo.class)));
        Bundle saved = new Bundle();
        Robolectric.buildActivity(NpsQuestionActivity.class, open).setup().saveInstanceState(saved);
        // Passes the saved state through a real Parcel. setDataPosition(0) rewinds before reading,
        // and the parcel is recycled only after the bundle is read back.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        NpsInfo survey = restored.getParcelable("nps_info_key", NpsInfo.class);
        GroupQuestionInfo group = (GroupQuestionInfo) survey.getQuestions().get(0);
        assertEquals("Camera?", group.getQuestionInfoList().get(1).getQuestion());
    }

    @Test
    public void offlineAnswersKeepTheLaterOneWhichTheNextJobRunSendsWithTheSurvey() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The online info is kept so it can be put back after the offline part.
        NetworkInfo online = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        commitAnswer("First offline answer");
        commitAnswer("Second offline answer");
        // Nothing reaches the server while the mobile network is disconnected.
        assertTrue(routes.answers().isEmpty());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, online);
        // The consent flag set to 1, as the agree button stores it, before the job runs on a null
        // parameter set.
        Settings.Secure.putInt(app.getContentResolver(), "nps_survey_involved", 1);
        Robolectric.buildService(NpsJobService.class).create().get().onStartJob(null);
        waitFor(() -> routes.answers().stream().anyMatch(answer -> answer.contains("Second offline answer")));
        waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).size() > 0);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Your phone", shown.extras.getString(Notification.EXTRA_TITLE));
        // The job sent the later cached answer and showed the survey notification, but the first
        // answer was never sent.
        assertTrue(routes.answers().stream().noneMatch(answer -> answer.contains("First offline answer")));
    }

    @Test
    public void refusedAnswerIsRetriedThenKeptForTheCacheCommit() {
        // The server refuses the next four answer posts.
        routes.refuseAnswers(4);
        SurveyCommitService sending = commitAnswer("Refused answer");
        waitFor(() -> {
            // Each poll moves the main looper clock on by twenty minutes so delayed retries fire,
            // until the service stops itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
            return shadowOf(sending).isStoppedBySelf();
        });
        // Four posts reached the server and none was accepted. The cache commit below, started as
        // a second command, then sends the kept answer.
        assertEquals(4, server.requests().stream().filter("POST /nps/answer"::equals).count());
        assertTrue(routes.answers().isEmpty());

        Robolectric.buildService(SurveyCommitService.class, new Intent(app, SurveyCommitService.class)
                .putExtra("op_type", SurveyCommitService.OP_COMMIT_CACHE)).create().startCommand(0, 2);
        waitFor(() -> routes.answers().stream().anyMatch(answer -> answer.contains("Refused answer")));
    }

    @Test
    public void answerWhoseReplyIsCutOffIsKeptForTheCacheCommit() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Holds back the rest of the answer reply until the gate opens.
        server.holdRest("/nps/answer", gate);
        SurveyCommitService sending = commitAnswer("Cut-off answer");
        // The answer has reached the server, but its reply is still held.
        waitFor(() -> !routes.answers().isEmpty());
        Thread.sleep(300);
        // The line drops halfway through the reply: the server stops while the rest is held.
        new Thread(server::stop).start();
        Thread.sleep(300);
        gate.countDown();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
            return shadowOf(sending).isStoppedBySelf();
        });
        // After the service stops, exactly one row of type 1 is left in the wait table.
        assertEquals(1, WaitDataDb.getInstance(app).countByTypes(1));
    }

    @Test
    public void factoryConverterReadsTheServersAnswers() throws Throwable {
        // A converter that returns the raw body, so execute yields the server's text. The finally
        // block puts the null converter back for the other tests.
        RequestFactory.getInstance().setConverter((type, body, isRaw) -> body);
        try {
            Request<?> time = WebApiManager.getSurveyApi().getServerTime();
            assertTrue(String.valueOf(time.execute()).contains("\"serverTime\""));
        } finally {
            RequestFactory.getInstance().setConverter(null);
        }
    }

    @Test
    public void privacyPageLoadsTheServersStatement() throws Exception {
        NpsPrivacyWebActivity page = Robolectric.setupActivity(NpsPrivacyWebActivity.class);
        WebView web = page.findViewById(ResourceIds.IdRes.NPS_WEB_VIEW_ID);
        // Robolectric's WebView only records the URL, so the test fetches it itself and checks the
        // status, content type and statement text.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .contains("We keep your answers private"));
    }

    @Test
    public void surveyNotificationTapOpensTheSurvey() {
        // The survey broadcast opens HelpCenterActivity. Running that screen with a survey starts
        // the invite screen, whose primary button starts the question screen.
        app.sendBroadcast(new Intent("action_nps").setClass(app, NpsReciver.class)
                .putExtra("nps_survey_url_key", "https://survey.example/1").putExtra("batch", "1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), started.getComponent().getClassName());

        Robolectric.buildActivity(HelpCenterActivity.class, new Intent(app, HelpCenterActivity.class)
                .putExtras(NpsHelper.buildNpsInfoBundle(JsonUtils.fromJson(ESSAY_SURVEY, NpsInfo.class)))).setup();
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(NpsInviteActivity.class.getName(), invite.getComponent().getClassName());
        Robolectric.buildActivity(NpsInviteActivity.class, invite).setup().get()
                .findViewById(ResourceIds.IdRes.invite_primary_button).performClick();
        assertEquals(NpsQuestionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dismissedSurveyNotificationRecordsTheBatch() {
        // Dismissing the notification for batch "7" adds "7" to the set of batches the user acted
        // on.
        app.sendBroadcast(new Intent("nps_survey").setClass(app, NpsNotificationRemoveReceiver.class)
                .putExtra("nps_survey", "7"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpUtils.getStringSet(app, "nps_file2", NpsConstants.PrefKeys.USER_OPERATED_BATCH_SET_KEY).contains("7"));
    }

    @Test
    public void consentIsStoredOrNot() {
        // Disagreeing leaves the flag at 0, read with default 0, and finishes the screen. A new
        // screen's agree button stores 1.
        NpsPrivacyActivity consent = Robolectric.setupActivity(NpsPrivacyActivity.class);
        consent.findViewById(update.config.R.id.nps_disagree).performClick();
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "nps_survey_involved", 0));
        assertTrue(consent.isFinishing());

        consent = Robolectric.setupActivity(NpsPrivacyActivity.class);
        consent.findViewById(update.config.R.id.nps_agree).performClick();
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "nps_survey_involved", 0));
    }

    @Test
    public void batchesParseSkippingBadRangesAndStoppingAtBadNumbers() {
        // "2:9-3" has its start after its end and is skipped, leaving batches 1 and 4, the latter
        // ending at 30. In the second spec, parsing stops at "x", so only batch 1 remains. An
        // empty spec gives none.
        CardBatch[] batches = NpsHelper.parseBatches("1:0-7;2:9-3;4:8-30;");
        assertEquals(2, batches.length);
        assertEquals("1", batches[0].getBatchId());
        assertEquals(30, batches[1].getEndDate());
        assertEquals(1, NpsHelper.parseBatches("1:0-7;2:x-9;4:8-30").length);
        assertEquals(0, NpsHelper.parseBatches("").length);
    }

    @Test
    public void batchOutsideTheDeviceAgeIsOutdated() {
        // Device age is ten days: within 5–30 it is current, below the 20 of 20–30 it is outdated,
        // and batch "2" is absent from the spec, so it counts as outdated too.
        long now = System.currentTimeMillis();
        SpUtils.saveString(app, "nps_file2", "active_time", new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
                .format(new Date(now - 10L * 24 * 3600 * 1000)));
        assertFalse(NpsHelper.isBatchOutdated(app, "1", "1:5-30;", now));
        assertTrue(NpsHelper.isBatchOutdated(app, "1", "1:20-30;", now));
        assertTrue(NpsHelper.isBatchOutdated(app, "2", "1:5-30;", now));
    }

    @Test
    public void starBarTakesTheSizeOfStarsSetAfterItsLayout() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        StarRatingView bar = new StarRatingView(screen);
        screen.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        bar.setStarDimensions(40, 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Stars are sized only after the first layout and counted after that. Each size change is
        // followed by an idle so the new layout runs.
        bar.setStarCountAndSelect(5, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(240, bar.getWidth());
        bar.setStarDimensions(20, 10);
        shadowOf(Looper.getMainLooper()).idle();
        // Halving the first dimension from 40 to 20 shrinks the width by 100, that is 5 stars ×
        // 20.
        assertEquals(140, bar.getWidth());
    }

    /**
     * Starts a commit for survey "1" under batch spec "1:5-30;" with the answer inside a JSON
     * body. The service is returned so tests can ask whether it stopped itself.
     */
    private SurveyCommitService commitAnswer(String answer) {
        Intent commit = new Intent(app, SurveyCommitService.class).putExtras(SurveyCommitService.createPhoneBundle(
                false, "1", "1:5-30;", "{\"npsId\":\"1\",\"answer\":\"" + answer + "\"}"));
        return Robolectric.buildService(SurveyCommitService.class, commit).create().startCommand(0, 1).get();
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each time so posted work can run.
     * The interrupt flag is restored, and the final assert reports "timed out".
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
