package app.log;

import android.util.Log;

/**
 * Log tool class
 *
 */
public class PushLogger {
    /**
     * Switches are compile-time constants, so debug calls never log, whatever the build.
     */
    private static final boolean verboseEnabled = true;
    private static final boolean debugEnabled = false;
    private static final boolean infoEnabled = true;
    private static final boolean warningEnabled = true;
    private static final boolean errorEnabled = true;
    private static final boolean stackTraceEnabled = true;

    /**
     * Print error level logs
     *
     * @param errorMsg error message
     */
    public static void logError(String errorMsg) {
        if (errorEnabled) {
            logChunked(callerTag(), errorMsg, null);
        }
    }

    /**
     * Print error level logs with the given tag
     *
     * @param tag      log tag
     * @param errorMsg error message
     */
    public static void logErrorWithTag(String tag, String errorMsg) {
        if (errorEnabled) {
            Log.e(tag, errorMsg);
        }
    }

    /**
     * The incoming parameter includes three parts, the tag, the message content itself and the exception object
     *
     * @param tag    log tag
     * @param msg    message
     * @param throwable throwable
     */
    public static void logErrorWithTagAndThrowable(String tag, String msg, Throwable throwable) {
        if (errorEnabled) {
            logChunked(tag, msg, throwable);
        }
    }

    /**
     * The incoming parameter includes two parts, the message content itself and the exception object,
     *
     * @param msg    message
     * @param throwable throwable
     */
    public static void logErrorWithThrowable(String msg, Throwable throwable) {
        if (errorEnabled) {
            logChunked(callerTag(), msg, throwable);
        }
    }

    /**
     * Print information level logs
     *
     * @param infMsg message
     */
    public static void logInfo(String infMsg) {
        if (infoEnabled) {
            Log.i(callerTag(), infMsg);
        }
    }

    /**
     * Print information level logs with the given tag
     *
     * @param tag    log tag
     * @param infMsg message
     */
    public static void logInfoWithTag(String tag, String infMsg) {
        if (infoEnabled) {
            Log.i(tag, infMsg);
        }
    }

    /**
     * The incoming parameter includes two parts, the message content itself and the exception object,
     *
     * @param msg    message
     * @param throwable throwable
     */
    public static void logInfoWithThrowable(String msg, Throwable throwable) {
        if (infoEnabled) {
            Log.i(callerTag(), msg, throwable);
        }
    }

    /**
     * Used to handle the content of information that is too long for a single log
     *
     * @param tag    log tag
     * @param msg    message
     * @param tr     throwable
     */
    public static void logChunked(String tag, String msg, Throwable tr) {
        final int maxChunkSize = 4000;
        if (msg.length() > maxChunkSize) {
            for (int i = 0; i < msg.length(); i += maxChunkSize) {
                final int end = i + maxChunkSize;
                // The last piece takes the remainder, so no substring runs past the end.
                final String chunk = end < msg.length() ? msg.substring(i, end) : msg.substring(i);
                Log.e(tag, chunk, tr);
            }
        } else {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Print Verbose level log information
     *
     * @param verbMsg verbMsg
     */
    public static void logVerbose(String verbMsg) {
        if (verboseEnabled) {
            Log.v(callerTag(), verbMsg);
        }
    }

    /**
     * Print Verbose level log information with the given tag
     *
     * @param tag   log tag
     * @param msg   msg
     */
    public static void logVerboseWithTag(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    /**
     * The incoming parameter includes two parts, the message content itself and the exception object,
     *
     * @param msg    message
     * @param throwable throwable
     */
    public static void logVerboseWithThrowable(String msg, Throwable throwable) {
        if (verboseEnabled) {
            Log.v(callerTag(), msg, throwable);
        }
    }

    /**
     * Print warning logs
     *
     * @param warnMsg warnMsg
     */
    public static void logWarning(String warnMsg) {
        if (warningEnabled) {
            Log.w(callerTag(), warnMsg);
        }
    }

    /**
     * Print warning logs with the given tag
     *
     * @param tag   log tag
     * @param msg   msg
     */
    public static void logWarningWithTag(String tag, String msg) {
        if (warningEnabled) {
            Log.w(tag, msg);
        }
    }

    /**
     * The incoming parameter includes two parts, the message content itself and the exception object,
     *
     * @param msg    message
     * @param throwable throwable
     */
    public static void logWarningWithThrowable(String msg, Throwable throwable) {
        if (warningEnabled) {
            Log.w(callerTag(), msg, throwable);
        }
    }

    /**
     * Print debug level logs
     *
     * @param debugMsg message
     */
    public static void logDebugDisabled(String debugMsg) {
        if (debugEnabled) {
            Log.d(callerTag(), debugMsg);
        }
    }

    /**
     * Print debug level logs with the given tag
     *
     * @param tag   log tag
     * @param msg   msg
     */
    public static void logDebugWithTagDisabled(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * The incoming parameter includes two parts, the message content itself and the exception object,
     *
     * @param msg    message
     * @param throwable throwable
     */
    public static void logDebugThrowableDisabled(String msg, Throwable throwable) {
        if (debugEnabled) {
            Log.d(callerTag(), msg, throwable);
        }
    }

    /**
     * Obtain the tag of the calling class
     *
     * @return tag
     */
    private static String callerTag() {
        Throwable tr = new Throwable().fillInStackTrace();
        StackTraceElement[] st = tr.getStackTrace();

        String tag = "";
        for (int i = 2; i < st.length; i++) {
            // Frames attributed to the logger itself are meant to be skipped, so that nested calls
            // such as logError through logChunked still resolve to the outside caller.
            if (st[i].getClass().equals(PushLogger.class)) {
                continue;
            }
            String clazz = st[i].getClassName();
            tag = clazz.substring(clazz.lastIndexOf('.') + 1);
            break;
        }

        return "HonorPush_" + tag;
    }
}
