package com.hihonor.android.tallavex.para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.util.config.UpdateSettings;

import download.ParaDownloader;
import melvanex.MelvaNexUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalUpdateServer;
import server.ParaRoutes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * The para check asks the para server and records what it offers; an offered component is
 * downloaded from the server and checked by its sha256.
 */
@RunWith(RobolectricTestRunner.class)
public class ParaDownloadTest {
    private LocalUpdateServer server;

    @Before
    public void setUp() throws IOException, ReflectiveOperationException {
        // Resets the singletons before each test so state stored by an earlier test is not seen.
        ParaTestSupport.resetSingletons();
        server = LocalUpdateServer.start();
        // The package body tz-data-2 is what the download test later reads back from the stored
        // file.
        ParaRoutes.register(server, Collections.singletonList(
                new ParaRoutes.Package("timezone", "v42", "1.0.0.2", 0, "tz-data-2")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ParaComponent checkOffer(String deviceVersion) throws IOException {
        String body = "{\"components\":[{\"itemId\":\"timezone\",\"version\":\"" + deviceVersion + "\"}]}";
        Request request = new Request.Builder().url(server.url() + ParaRoutes.CHECK_PATH)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response and its body after the JSON is read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (answer.get("status").getAsInt() != 0) {
                return null;
            }
            return new Gson().fromJson(answer.getAsJsonArray("components").get(0), ParaComponent.class);
        }
    }

    @Test
    public void offeredComponentIsDownloadedAndVerified() throws Exception {
        ParaComponent offer = checkOffer("1.0.0.1");
        ParaDownloader.DownloadRequest request = new ParaDownloader.DownloadRequest();
        request.setItemId(offer.getItemId());
        request.setVersion(offer.getVersionNumber());
        // The full URL is the offer's base URL followed by full/ and the file name.
        request.setFullUrl(offer.getUrl() + "full/" + offer.getFileName());
        request.setFileName(offer.getFileName());
        request.setHash(offer.getHash());
        request.setByteSize(offer.getByteSize());
        ParaDownloader.submit(ParaTestSupport.context(), request);
        // A second component of the batch still waits, so the verified one is not yet handed on to
        // the install, which ends the batch.
        request.setItemId("fonts");
        // The same request object is reused with only its item id changed, so the fonts entry
        // carries timezone's URL, hash and size.
        ParaDownloader.submit(ParaTestSupport.context(), request);

        // The download starts from the component ParaInfoManager holds after submit, not from the
        // request object.
        MelvaNexUtils.startDownload(ParaInfoManager.getInstance().getComponentByItemId("timezone"));

        // The stored component reaches download state 5 once its file is verified; the stored file
        // must then contain exactly the served body.
        assertTrue(ParaTestSupport.await(() ->
                ParaInfoManager.getInstance().getComponentByItemId("timezone").getDownloadState() == 5));
        ParaComponent stored = ParaInfoManager.getInstance().getComponentByItemId("timezone");
        assertEquals("tz-data-2", new String(Files.readAllBytes(Paths.get(stored.getStorePath())),
                StandardCharsets.UTF_8));
    }

    @Test
    public void paraCheckStoresTheOfferedComponent() throws InterruptedException {
        // commit writes the server URL synchronously, so the check started next already reads it.
        ParaTestSupport.context().getSharedPreferences("tallavex_config", Context.MODE_PRIVATE).edit()
                .putString(UpdateSettings.KEY_SERVER_URL, server.url()).commit();

        // The check finishes in the background, so the test waits for the stored component instead
        // of asserting right away.
        ParaCheckRunner.startCheckPara(false, false);

        assertTrue(ParaTestSupport.await(() -> ParaInfoManager.getInstance().getComponentByItemId("timezone") != null));
        assertEquals("v42", ParaInfoManager.getInstance().getComponentByItemId("timezone").getVersionId());
        assertTrue(server.requests().contains("POST " + ParaRoutes.CHECK_PATH));
    }

    @Test
    public void noOfferWhenTheDeviceHasTheVersion() throws IOException {
        // The server answers an equal version with a nonzero status, so checkOffer returns null.
        assertEquals(null, checkOffer("1.0.0.2"));
    }
}
