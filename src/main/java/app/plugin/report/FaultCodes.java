/*
 * Defines fifteen six-digit fault code strings, each constant named after its own value so code
 * can refer to a fault symbolically instead of by literal.
 */
package app.plugin.report;

/**
 * Codes group by their first four digits, 1201 through 1205, with up to five numbered entries per
 * group; ReportEventIds uses the same four-digit form for its event IDs.
 */
public class FaultCodes {
    public static final String FAULT_CODE_120101 = "120101";

    public static final String FAULT_CODE_120102 = "120102";

    public static final String FAULT_CODE_120103 = "120103";

    public static final String FAULT_CODE_120201 = "120201";

    public static final String FAULT_CODE_120202 = "120202";

    public static final String FAULT_CODE_120203 = "120203";

    public static final String FAULT_CODE_120301 = "120301";

    public static final String FAULT_CODE_120302 = "120302";

    public static final String FAULT_CODE_120303 = "120303";

    public static final String FAULT_CODE_120304 = "120304";

    public static final String FAULT_CODE_120305 = "120305";

    public static final String FAULT_CODE_120401 = "120401";

    public static final String FAULT_CODE_120402 = "120402";

    public static final String FAULT_CODE_120403 = "120403";

    public static final String FAULT_CODE_120501 = "120501";
}
