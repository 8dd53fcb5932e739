/*
 * Tests the ROM survey fetch and its store against a local update server. setUp starts the server,
 * registers one survey for the device's language tag and points the app's server URL at it, and
 * tearDown stops the server after each test. The fetch test runs the check thread on the test
 * thread, drains the main looper so the handler receives its message, and then reads what
 * SurveyPrefs saved. The provider test checks that inserts depend on the calling package, and the
 * last test checks the request parameters.
 */
package com.hihonor.android.tallavex.romsurvey.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.romsurvey.SurveyRequestInfo;
import com.hihonor.android.tallavex.romsurvey.datasource.RomSurveyProvider;
import com.hihonor.android.tallavex.romsurvey.protocol.SurveyRequestHelper;
import com.hihonor.android.tallavex.util.config.UpdateSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import prefs.SurveyPrefs;
import server.FirmwareRoutes;
import server.LocalUpdateServer;

/**
 * The ROM survey: its fetch from the survey service and its store behind the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RomSurveyTest {
    private LocalUpdateServer server;

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = LocalUpdateServer.start();
        // Keyed by Locale.getDefault().toLanguageTag(), so the survey matches only while the
        // test's default locale stays unchanged.
        FirmwareRoutes.registerSurveys(server, Collections.singletonMap(Locale.getDefault().toLanguageTag(),
                new String[] {"s-7", "https://survey.example/s-7"}));
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchStoresSurveyOfDeviceLanguage() {
        List<Integer> results = new ArrayList<>();
        // Records each message's what code on the main looper; the list stays empty until the
        // looper is idled.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        // Calls run() rather than start(), so the fetch happens synchronously on the test thread
        // before the looper is drained.
        new RomSurveyAutoCheckThread(context, handler).run();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Exactly one message reaches the handler, with what code 1.
        assertEquals(Collections.singletonList(1), results);
        assertEquals("https://survey.example/s-7", SurveyPrefs.getSurveyUrl(context));
        assertEquals("s-7", SurveyPrefs.getSurveyId(context));
        assertTrue(SurveyPrefs.getSurveyFlag(context));
    }

    /**
     * The store serves the app itself only.
     */
    @Test
    public void providerServesOnlyTheApp() {
        RomSurveyProvider provider = Robolectric.setupContentProvider(RomSurveyProvider.class, "tallavex_romsurvey");
        Uri uri = Uri.parse("content://tallavex_romsurvey/romsurvey");
        ContentValues values = new ContentValues();
        values.put("romsurvey_has_load_sp", 1);
        shadowOf(provider).setCallingPackage("com.other.app");
        // A foreign calling package gets null from insert and stores nothing, which the single row
        // counted below confirms.
        assertNull(context.getContentResolver().insert(uri, values));
        shadowOf(provider).setCallingPackage(context.getPackageName());
        context.getContentResolver().insert(uri, values);
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    /**
     * A survey request sends under each key what the key names.
     */
    @Test
    public void requestSendsWhatItsKeysName() {
        // Country must come from the default locale and brand from Build.BRAND, so keys filled
        // with swapped values would fail these checks.
        Map<String, String> params = SurveyRequestHelper.buildParams(context, new SurveyRequestInfo(context, null), false);
        assertEquals(Locale.getDefault().getCountry(), params.get("countryCode"));
        assertEquals(Build.BRAND, params.get("brand"));
    }
}
