package app.plugin.report;

/**
 * Error type values sent as errorType in plugin fault reports.
 */
public class ReportEventIds {
    /**
     * Fault check for update by name failed event ID.
     */
    public static final String CHECK_BY_NAME_EVENT = "1202";

    /**
     * Fault install Failed event ID.
     */
    public static final String INSTALL_EVENT = "1203";

    /**
     * Fault uninstall Failure event ID.
     */
    public static final String UNINSTALL_EVENT = "1204";

    /**
     * Fault cancel the download failed event ID.
     */
    public static final String CANCEL_EVENT = "1205";
}
