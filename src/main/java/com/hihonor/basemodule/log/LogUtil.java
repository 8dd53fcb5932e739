/*
 * Formats log messages for the Android log and HiLog, and passes selected text to a file-backed
 * buffer. Every logX overload funnels into printLog. printLog checks isLoggable, masks URL hosts
 * for INFO and ERROR, prefixes the thread name and id, and appends the caller's file and line
 * taken from a fixed stack depth. It then adds a filtered stack trace, prints in 4096-char chunks,
 * and mirrors INFO, WARN and ERROR to HiLog. A second path, initLogger followed by logToFile,
 * flushLoggerUrgent and releaseLogger, drives the LoggerEngine singleton held in the static engine
 * field; those calls do nothing until initLogger has run.
 */
package com.hihonor.basemodule.log;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.app.HiLog;
import com.hihonor.android.app.HiLogLabel;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.StringUtils;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.jar.JarException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class LogUtil {
    /**
     * Longest piece handed to one Log.println call; printChunked cuts longer messages at this
     * size.
     */
    private static final int CHUNK_SIZE = 4096;
    public static final String OUC_ACCOUNT = "ACC_OUC";
    public static final String OUC_CHARACTER = "Character_OUC";
    public static final String OUC_CONNECT = "CON_OUC";
    public static final String OUC_E = "E_OUC";
    public static final String OUC_MULTI_RESOURCE = "MULTI_RES_OUC";
    public static final String OUC_NPS = "NPS_OUC";
    public static final String OUC_PARAM = "PARA_OUC";
    public static final String OUC_PLUGIN = "Plugin_OUC";
    public static final String OUC_RESOURCE = "RES_OUC";
    private static final int HILOG_DOMAIN = 218106368;
    private static final String HILOG_PREFIX = "更新服务";
    private static final String HTTP_PREFIX = "http";
    private static final Pattern IP_PATTERN = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
    private static final byte[] PREFIX_BYTES = {104, 119, 111, 117, 99};
    private static final byte[] SHORT_PREFIX_BYTES = {72, 119};
    private static final int STACK_DEPTH = 2;
    public static final String TAG_DATA_MODULE = "DataUpdateModule";
    public static final String TAG_DATA_UPDATE = "DataUpdateService";
    public static final String TAG_HN_UPDATE = "HnUpdateService";
    public static final String TAG_INSTALL = "InstallModule";
    public static final String TAG_LOG_URL = "LOG_URL";
    public static final String TAG_UI = "HnUpdateUi";
    /**
     * PREFIX is searched for in the finished log line and rewritten; SHORT_PREFIX is checked
     * against the start of the caller's file name.
     */
    private static final String PREFIX = new String(PREFIX_BYTES, StandardCharsets.UTF_8);
    private static final String SHORT_PREFIX = new String(SHORT_PREFIX_BYTES, StandardCharsets.UTF_8);
    /**
     * Null until initLogger runs; each file-logging method checks it and returns quietly while it
     * is null.
     */
    private static LoggerEngine engine = null;
    /**
     * When true, isLoggable lets every priority through, whatever the system log-level setting
     * says.
     */
    private static boolean debugEnabled = false;

    public static final boolean DEBUG_BUILD = true;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Without the debug switch, the level is looked up for TAG_HN_UPDATE, not for the tag being
     * logged, so one system setting governs all tags.
     */
    private static boolean isLoggable(int priority) {
        if (debugEnabled) {
            return true;
        }
        return Log.isLoggable(TAG_HN_UPDATE, priority);
    }

    public static void logInfo(String tag, String msg) {
        printLog(Log.INFO, tag, msg, null, 2);
    }

    public static void logInfo(String tag, String msg, Throwable tr) {
        printLog(Log.INFO, tag, msg, tr, 2);
    }

    /**
     * String.format runs before the level check, so formatting cost and format errors occur even
     * when the message is then dropped.
     */
    public static void logInfo(String tag, String formatMsg, Object... args) {
        printLog(Log.INFO, tag, String.format(formatMsg, args), null, 2);
    }

    public static void logWarn(String tag, String msg) {
        printLog(Log.WARN, tag, msg, null, 2);
    }

    public static void logWarn(String tag, String msg, Throwable tr) {
        printLog(Log.WARN, tag, msg, tr, 2);
    }

    public static void logWarn(String tag, String formatMsg, Object... args) {
        printLog(Log.WARN, tag, String.format(formatMsg, args), null, 2);
    }

    public static void logError(String tag, String msg) {
        printLog(Log.ERROR, tag, msg, null, 2);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        printLog(Log.ERROR, tag, msg, tr, 2);
    }

    public static void logError(String tag, String formatMsg, Object... args) {
        printLog(Log.ERROR, tag, String.format(formatMsg, args), null, 2);
    }

    public static void logDebug(String tag, String msg) {
        printLog(Log.DEBUG, tag, msg, null, 2);
    }

    public static void logDebug(String tag, String msg, Throwable tr) {
        printLog(Log.DEBUG, tag, msg, tr, 2);
    }

    public static void logDebug(String tag, String formatMsg, Object... args) {
        printLog(Log.DEBUG, tag, String.format(formatMsg, args), null, 2);
    }

    public static void logVerbose(String tag, String msg) {
        printLog(Log.VERBOSE, tag, msg, null, 2);
    }

    /**
     * For the logger facades (OucLog, TallaVexLog, HnLog): one more frame, so the caller shown is
     * the facade's caller.
     */
    public static void logFrom(int priority, String tag, String msg, Throwable tr) {
        printLog(priority, tag, msg, tr, 3);
    }

    /**
     * depth is the stack index of the frame to report: 0 is printLog, 1 the public logX wrapper, 2
     * its caller. The wrappers therefore pass 2 and logFrom passes 3.
     */
    private static void printLog(int priority, String tag, String msg, Throwable tr, int depth) {
        String logContent;
        String logContent2;
        if (isLoggable(priority)) {
            // Only INFO and ERROR text goes through maskUrls; WARN, DEBUG and VERBOSE text is
            // printed as given.
            if (priority == Log.INFO || priority == Log.ERROR) {
                logContent = maskUrls(msg);
            } else {
                logContent = msg;
            }
            String logContent3 = "[" + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + "]" + logContent;
            StackTraceElement[] trace = new Throwable().getStackTrace();
            if (trace.length > depth) {
                String className = trace[depth].getFileName();
                // indexOf(46) looks for '.', so Foo.java becomes Foo; an empty name or one without
                // a dot is used unchanged.
                if (!TextUtils.isEmpty(className) && className.indexOf(46) >= 0) {
                    className = className.substring(0, className.indexOf(46));
                    String str = SHORT_PREFIX;
                    if (className.startsWith(str)) {
                        className = className.replaceFirst(str, "Hn");
                    }
                }
                logContent2 = logContent3 + "(" + className + ":" + trace[depth].getLineNumber() + ")";
            } else {
                // Reached when the stack is too shallow for the requested depth, so no caller
                // location can be shown.
                logContent2 = logContent3 + "(/unknown source)";
            }
            // Runs on the whole line, thread and file name included, and replaceAll treats PREFIX
            // as a regular expression.
            if (logContent2.contains(PREFIX)) {
                logContent2 = logContent2.replaceAll(PREFIX, "tallavex");
            }
            // Exceptions of the expected types are logged by message only; any other throwable
            // gets its full trace with IP addresses stripped.
            if (tr != null && !isExpectedException(tr)) {
                logContent2 = logContent2 + System.lineSeparator() + stackTraceText(tr);
            }
            // The Android log receives every level; HiLog below receives only INFO, WARN and
            // ERROR, so DEBUG and VERBOSE stay local.
            printChunked(priority, tag, logContent2);
            if (priority == Log.INFO) {
                HiLog.i(HILOG_DOMAIN, tag, false, logContent2, new Object[0]);
                return;
            }
            if (priority == Log.WARN) {
                HiLog.w(HILOG_DOMAIN, tag, false, logContent2, new Object[0]);
            } else if (priority == Log.ERROR) {
                HiLog.e(HILOG_DOMAIN, tag, false, logContent2, new Object[0]);
            }
        }
    }

    /**
     * Types for which printLog omits the stack trace. instanceof is used, so subclasses such as
     * other SQLException kinds match too.
     */
    private static boolean isExpectedException(Throwable tr) {
        return (tr instanceof FileNotFoundException) || (tr instanceof JarException) || (tr instanceof MissingResourceException) || (tr instanceof ConcurrentModificationException) || (tr instanceof OutOfMemoryError) || (tr instanceof StackOverflowError) || (tr instanceof SQLException) || (tr instanceof SQLiteException);
    }

    public static String maskUrls(String logInput) {
        if (TextUtils.isEmpty(logInput) || !logInput.contains(HTTP_PREFIX)) {
            return logInput;
        }
        return StringUtils.safeSubstringFrom(Arrays.stream(logInput.split(HTTP_PREFIX)).map(segment -> maskSegment(segment)).collect(Collectors.joining()), 4, "");
    }

    private static String maskSegment(String input) {
        return maskHost(HTTP_PREFIX + input);
    }

    private static String maskHost(String logInput) {
        if (TextUtils.isEmpty(logInput)) {
            return logInput;
        }
        try {
            String hostName = extractHost(logInput);
            if (!TextUtils.isEmpty(hostName) && hostName.contains(".")) {
                // Only the first dot-separated label of the host becomes ****. replaceFirst takes
                // regular expressions, so the host text is used as a pattern.
                return logInput.replaceFirst(hostName, hostName.replaceFirst(hostName.split("\\.")[0], "****"));
            }
            return logInput;
        } catch (Exception e) {
            return logInput;
        }
    }

    private static String extractHost(String url) {
        int start = url.indexOf("https://");
        if (start >= 0) {
            start += 8;
        } else {
            start = url.indexOf("http://");
            if (start < 0) {
                return "";
            }
            start += 7;
        }
        try {
            int end = url.indexOf("/", start);
            if (end < 0) {
                return url.substring(start);
            }
            if (start >= end) {
                return "";
            }
            return url.substring(start, end);
        } catch (IndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * Example: 10000 chars print as 0–4096, 4096–8192, then the last 1808 chars. Exactly 4096
     * chars print in one call, and an empty message still prints one empty line.
     */
    private static void printChunked(int priority, String tag, String msg) {
        int length = msg.length();
        int i = 0;
        while (true) {
            int i2 = CHUNK_SIZE;
            // The last piece, possibly the whole message, is always left for the println after the
            // loop.
            if (i + i2 >= length) {
                break;
            }
            Log.println(priority, tag, msg.substring(i, i + i2));
            i += i2;
        }
        Log.println(priority, tag, msg.substring(i));
    }

    /**
     * If getting the trace text throws IllegalArgumentException, its message is logged in place of
     * the trace; any other exception yields an empty string.
     */
    private static String stackTraceText(Throwable tr) {
        try {
            return removeIpAddresses(Log.getStackTraceString(tr));
        } catch (IllegalArgumentException exc) {
            return exc.getMessage();
        } catch (Exception e) {
            return "";
        }
    }

    public static String removeIpAddresses(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        try {
            Matcher ipMatch = IP_PATTERN.matcher(input);
            while (ipMatch.find()) {
                input = input.replace(ipMatch.group(), "");
            }
            return input;
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            return "index out of bounds error";
        } catch (Exception e) {
            return "error";
        }
    }

    /**
     * Every tenth counter value is logged at INFO, the rest at DEBUG: 20 gives INFO, 21 gives
     * DEBUG, and -10 also gives INFO because its remainder is 0.
     */
    public static void logSampled(String tag, String msg, int counter) {
        logByCondition(counter % 10 == 0, tag, msg);
    }

    private static void logByCondition(boolean condition, String tag, String msg) {
        if (condition) {
            logInfo(tag, msg);
        } else {
            logDebug(tag, msg);
        }
    }

    /**
     * Three INFO lines go out. Since the URL line goes through logInfo, its host is masked by
     * maskUrls; headers and body are first passed through SensitiveDataMasker.
     */
    public static void logRequest(String tag, String requestType, String url, Map<String, String> headers, String body) {
        logInfo(tag, requestType + " request url: " + url);
        logInfo(tag, requestType + " request headers: " + SensitiveDataMasker.encryptHeaders(headers));
        logInfo(tag, requestType + " request body: " + SensitiveDataMasker.replaceUnEncryptedInfo(body));
    }

    /**
     * An empty tag, action or message logs a warning and stops. Devices that fail the mainland
     * check only log at DEBUG; the rest send through HiLog.authPrintf.
     */
    public static void logSensitive(String tag, String action, String message) {
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(action) || TextUtils.isEmpty(message)) {
            logWarn(TAG_HN_UPDATE, "sensitive log print fail, invalid parameter");
        } else if (!DeviceInfoUtils.isChineseMainland()) {
            logDebug(TAG_HN_UPDATE, "not internal, return");
        } else {
            logDebug(tag, "sensitive log print");
            HiLog.authPrintf(new HiLogLabel(0, HILOG_DOMAIN, tag), HILOG_PREFIX, "com.hihonor.ouc", "com.hihonor.ouc", action, message, new Object[0]);
        }
    }

    public static void flushLogger() {
        flushLoggerUrgent(false);
    }

    /**
     * An urgent flush sets the engine's quota so that the next 50 file entries each trigger a
     * write. The INFO line logged here goes to the Android log, not into the file buffer.
     */
    public static void flushLoggerUrgent(boolean isUrgent) {
        if (engine != null) {
            logInfo(TAG_HN_UPDATE, "flush logger, urgent " + isUrgent);
            engine.flush(isUrgent);
        }
    }

    /**
     * The engine enables itself later on a pool thread, and only when its region check passes.
     * Entries passed to logToFile before then are dropped.
     */
    public static void initLogger() {
        LoggerEngine.init();
        engine = LoggerEngine.getInstance();
    }

    /**
     * Writes the buffered entries as text to filePath. The engine field stays set, so file logging
     * continues after this call.
     */
    public static void releaseLogger(String filePath) {
        if (engine != null) {
            logInfo(TAG_HN_UPDATE, "release logger");
            engine.writeTo(filePath);
        }
    }

    public static void logToFile(String msg) {
        logToFile(msg, false);
    }

    public static void logToFile(String msg, boolean isUrgent) {
        if (engine != null) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            String logContent = msg;
            // Index 2 skips this method and the one-argument overload, so "<File.java:line>" names
            // the code that asked for file logging.
            if (trace.length > 2) {
                logContent = "<" + trace[2].getFileName() + ":" + trace[2].getLineNumber() + ">" + logContent;
            }
            // true maps to LoggerEngine.PRIORITY_URGENT (1), which forces a write; false maps to
            // PRIORITY_NORMAL (0).
            engine.addLog(isUrgent ? 1 : 0, logContent);
        }
    }
}
