package com.hihonor.basemodule.carrier;

/**
 * MultiCard
 *
 */
public interface MultiCard {

    /**
     * SupportMode
     *
     */
    enum SupportMode {
        /**
         * MODE_SUPPORT_UNKNOWN
         */
        MODE_SUPPORT_UNKNOWN,
        /**
         * MODE_NOT_SUPPORT_GEMINI
         */
        MODE_NOT_SUPPORT_GEMINI,
        /**
         * MODE_SUPPORT_HW_GEMINI
         */
        MODE_SUPPORT_HW_GEMINI,
        /**
         * MODE_SUPPORT_MTK_GEMINI
         */
        MODE_SUPPORT_MTK_GEMINI,
    }

    /**
     * isSimLocked
     * 
     * @param slot slot
     * @return boolean
     */
    boolean isSimLocked(int slot);
}
