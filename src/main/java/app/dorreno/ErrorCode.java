/*
 * Four public error code constants, 30001 to 30004, with no behaviour.
 */
package app.dorreno;

public class ErrorCode {
    public static final int ERROR_CODE_1 = 30001;
    public static final int ERROR_CODE_2 = 30002;
    public static final int ERROR_CODE_3 = 30003;
    public static final int ERROR_CODE_4 = 30004;

    public ErrorCode() {
    }
}
