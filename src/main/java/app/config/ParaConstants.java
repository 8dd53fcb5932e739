/*
 * Groups fixed strings for the para configuration code into static nested holder classes: two data
 * directory paths, region names, mode and boolean values, and config key names. Nothing here is
 * computed; each value is a compile-time constant that the compiler copies into code reading it,
 * so changing one needs those readers rebuilt.
 */
package app.config;

public class ParaConstants{

    /**
     * Private so the outer holder is never instantiated; only its static nested classes are used.
     */
    private ParaConstants(){

    }

    public static final class ParaPaths{
        public static final String COTA_PARA_PATH="/data/cota/para";
        public static final String VENDOR_COTA_PARA_PATH="/data/vendor/cota/para";

    }

    public static final class CfgRegions{

        public static final String SYSTEM="System";
        public static final String VENDOR="Vendor";
        /**
         * Joins the two region names above with a vertical bar.
         */
        public static final String SYSTEM_VENDOR="System|Vendor";
    }

    public static final class ModeValues{
        public static final String OFF="Off";
        public static final String NORMAL="Normal";

    }

    public static final class BoolValues{
        /**
         * Lowercase, the same text Boolean.toString produces.
         */
        public static final String TRUE_VALUE="true";
        public static final String FALSE_VALUE="false";
    }

    public static final class ConfigKeys{

        public static final String CFG_DIR="cfgDir";
        public static final String NEED_RESTART="needRestart";
        public static final String CFG_INFO_URI="cfgInfoUri";
        public static final String VERSION="version";
        public static final String TYPE="type";
        public static final String SUBTYPE="subtype";
        public static final String COMPATIBLE_VERSION="compatibleVersion";
        public static final String NOTICE_TYPE="noticeType";
        public static final String INSTALL_LOCATION="installLocation";
        public static final String RESTART_DELAY="restartDelay";
        public static final String CLASSIFY="classify";
        public static final String DISPLAY_VERSION="displayVersion";

    }

}
