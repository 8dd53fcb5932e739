/*
 * Reads a whole raw Android resource into a string decoded as UTF-8, and logs failures instead of
 * throwing them. readRawResource opens the resource, wraps it in a decoding reader and a buffered
 * reader, and copies it chunk by chunk into a StringWriter. Once past the context check, every
 * path hands all four streams to closeQuietly from the finally block, which closes each one on its
 * own and swallows close errors.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import app.lighteffect.LightEffectLog;

class ResourceUtils {
    private static final String TAG = "Utils";
    /**
     * Value Reader.read returns at end of stream; the copy loop stops on it.
     */
    private static final int EOF_MARKER = -1;
    /**
     * Number of chars asked for on each read, so large resources are copied in chunks of up to
     * 32768.
     */
    private static final int BUFFER_SIZE = 32768;

    /**
     * Each stream has its own null check and try block, so a stream that is absent or fails to
     * close does not stop the later ones from closing. Errors are only logged, and only when
     * logging is enabled.
     */
    private static void closeQuietly(Writer stringWriter,
                                     Reader bufferedReader,
                                     InputStreamReader inputStreamReader,
                                     InputStream inputStream) {
        if (stringWriter != null) {
            try {
                stringWriter.close();
            } catch (IOException e) {
                if (LightEffectLog.isLoggable()) {
                    LightEffectLog.logError(TAG, "writer close Error");
                }
            }
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                if (LightEffectLog.isLoggable()) {
                    LightEffectLog.logError(TAG, "reader close Error");
                }
            }
        }
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (IOException e) {
                if (LightEffectLog.isLoggable()) {
                    LightEffectLog.logError(TAG, "inputStreamReader close Error");
                }
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                if (LightEffectLog.isLoggable()) {
                    LightEffectLog.logError(TAG, "inputStream close Error");
                }
            }
        }
    }

    /**
     * Returns the resource text. Returns an empty string when there is no context or no Resources
     * object. Returns null when openRawResource yields null or any step throws, so callers see two
     * different non-text results.
     */
    public static String readRawResource(Context context, int resId) {
        if (context == null || context.getResources() == null) {
            return "";
        }
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        Reader bufferedReader = null;
        StringWriter stringWriter = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            if (inputStream != null) {
                inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                char[] buffer = new char[BUFFER_SIZE];
                int n;
                stringWriter = new StringWriter();
                // Each pass writes exactly the n chars just filled, so a short final read does not
                // repeat old buffer contents; for example, a 40000-char resource can arrive as
                // reads of 32768 and then 7232.
                for (n = bufferedReader.read(buffer); n != EOF_MARKER; n = bufferedReader.read(buffer)) {
                    stringWriter.write(buffer, 0, n);
                }
                // The finally block still runs after this return, so the streams are closed on
                // success too.
                return stringWriter.toString();
            }
        } catch (Exception e) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logError(TAG, "Cannot get InputStream from app's asset manager");
            }
        } finally {
            closeQuietly(stringWriter, bufferedReader, inputStreamReader, inputStream);
        }
        // Reached only when openRawResource gave null or an exception was caught.
        return null;
    }
}
