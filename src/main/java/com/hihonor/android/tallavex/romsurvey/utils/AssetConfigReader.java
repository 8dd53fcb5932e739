/*
 * Reads a bundled asset file whole into a UTF-8 string. Any read failure is logged and becomes an
 * empty string.
 */
package com.hihonor.android.tallavex.romsurvey.utils;

import android.content.Context;

import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a config file the app carries in its assets.
 */
public final class AssetConfigReader {
    private AssetConfigReader() {
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String readAssetFile(Context context, String name) {
        // try-with-resources closes the stream on success and failure alike. A missing file throws
        // IOException from open and ends in "".
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (IOException e) {
            OucLog.error("SURV_OUC", "readAssetFile " + name + " " + e.getMessage());
            return "";
        }
    }
}
