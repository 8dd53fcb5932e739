/*
 * Holds the event ids, report keys and status codes used for reporting. The event ids here are
 * offsets that EventReporter adds to EVENT_BASE_ID before sending.
 */
package com.hihonor.basemodule.report;

/**
 * ReportConstants
 */
public class ReportConstants {
    public static class EventIds {
        public static final int EVENT_BASE_ID = 992730000;
        public static final int EVENT_VERSION = 526;

        /**
         * Two consecutive offsets, which give the reported ids 992730179 and 992730180.
         */
        public static class PrimaryEventIds {
            public static final int EVENT_ONE = 179;
            public static final int EVENT_TWO = 180;
        }

        /**
         * Seventeen consecutive offsets, from 818 through 834, one per DETAIL constant in order.
         */
        public static class DetailEventIds {
            public static final int DETAIL_ONE = 818;
            public static final int DETAIL_TWO = 819;
            public static final int DETAIL_THREE = 820;
            public static final int DETAIL_FOUR = 821;
            public static final int DETAIL_FIVE = 822;
            public static final int DETAIL_SIX = 823;
            public static final int DETAIL_SEVEN = 824;
            public static final int DETAIL_EIGHT = 825;
            public static final int DETAIL_NINE = 826;
            public static final int DETAIL_TEN = 827;
            public static final int DETAIL_ELEVEN = 828;
            public static final int DETAIL_TWELVE = 829;
            public static final int DETAIL_THIRTEEN = 830;
            public static final int DETAIL_FOURTEEN = 831;
            public static final int DETAIL_FIFTEEN = 832;
            public static final int DETAIL_SIXTEEN = 833;
            public static final int DETAIL_SEVENTEEN = 834;
        }
    }

    /**
     * Short JSON keys for report parameters; all the header keys share the h_ prefix.
     */
    public static class ReportKeys {
        public static final String DDNS_PARAM = "p_ddns";

        public static class HeaderKeys {
            public static final String HEADER_INV = "h_inv";
            public static final String HEADER_TITLE = "h_title";
            public static final String HEADER_CID = "h_cid";
            public static final String HEADER_CS = "h_cs";
            public static final String HEADER_INFO = "h_info";
        }
    }

    /**
     * STATUS_OK is 0 and STATUS_UNKNOWN is -1. Each numbered status has its own number as its
     * value; for example, STATUS_SIX is 6.
     */
    public static class ErrorCodes {
        public static final int STATUS_OK = 0;

        public static final int STATUS_UNKNOWN = -1;
        public static final int STATUS_TWO = 2;
        public static final int STATUS_THREE = 3;
        public static final int STATUS_FOUR = 4;
        public static final int STATUS_FIVE = 5;

        public static final int STATUS_SIX = 6;
    }
}
