package update.config;

/**
 * Centralized application configuration.
 */
public final class AppConfig {

    /** Build flavor name. */
    public static final String FLAVOR = "OUC";

    /** Build type. */
    public static final String BUILD_TYPE = "release";

    /** Debug build flag. */
    public static final boolean DEBUG = false;

    /** Application package identifier. */
    public static final String APPLICATION_ID = "com.hihonor.nps";

    /** Version name. */
    public static final String VERSION_NAME = "80";

    /** Default update check interval (12 hours). */
    public static final long CHECK_INTERVAL_MS = 12L * 60L * 60L * 1000L;

    /** Retry delays for update checks (1, 10, 20 minutes). */
    public static final long[] RETRY_DELAYS_MS = {
            1L * 60L * 1000L,
            10L * 60L * 1000L,
            20L * 60L * 1000L
    };

    /** Feature toggle. */
    public static final boolean FEATURE_ENABLED = true;
}
