/*
 * Both methods split at the first '|' only, so a message may itself contain '|'.
 */
package errorreport;

/**
 * Splits an error info string of the form "code|message" into its parts.
 */
public final class ErrorInfoHelper {
    private ErrorInfoHelper() {
    }

    /**
     * @param errorInfo "code|message", or a plain code
     * @return the code part, "" for null
     */
    public static String getErrorCode(String errorInfo) {
        if (errorInfo == null) {
            return "";
        }
        int split = errorInfo.indexOf('|');
        // For example, "E12|timeout|retry" gives code "E12", and "E12" with no bar gives "E12"
        // itself.
        return split < 0 ? errorInfo : errorInfo.substring(0, split);
    }

    /**
     * @param errorInfo "code|message"
     * @return the message part, "" when there is none
     */
    public static String getErrorMessage(String errorInfo) {
        if (errorInfo == null) {
            return "";
        }
        int split = errorInfo.indexOf('|');
        // The message of "E12|timeout|retry" is "timeout|retry"; a trailing bar, as in "E12|",
        // gives "".
        return split < 0 ? "" : errorInfo.substring(split + 1);
    }
}
