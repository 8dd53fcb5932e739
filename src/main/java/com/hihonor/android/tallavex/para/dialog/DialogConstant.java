/*
 * Holds the constants that pick and configure the para dialogs. The integer remind codes, the
 * DialogType values that DialogFactory.create switches on, and LauncherDialogType, which pairs
 * each launcher dialog with a remind code and a builder type number, are kept here.
 */
package com.hihonor.android.tallavex.para.dialog;

public class DialogConstant {
    public static class RemindCode {
        public static final int CODE_ONE = 1;
        public static final int CODE_TWO = 2;
        public static final int CODE_THREE = 3;
        public static final int CODE_FOUR = 4;
        public static final int CODE_FIVE = 5;
    }

    public enum DialogType {
        COUNTDOWN,
        LAUNCHER,
        NORMAL,
        PUSH,
        WIFI_TO_MOBILE,
        TV_OPEN_AUTO_UPDATE,
        TV_STANDBY_OR_SCREEN_OFF,
        MOBILE
    }

    public enum LauncherDialogType {
        /**
         * The first argument is the remind code that LauncherPushDialog reports and passes to
         * ParaDialogClickListener. The second is the type number handed to createDialogBuilder and
         * to the listeners.
         */
        TV_HOT_INSTALL(RemindCode.CODE_TWO, 408),
        INSTALL(RemindCode.CODE_TWO, 420),
        TV_HOT_DOWNLOAD(RemindCode.CODE_ONE, 416),
        DOWNLOAD(RemindCode.CODE_ONE, 421),
        TV_COLD_INSTALL(RemindCode.CODE_TWO, 411),
        TV_COLD_DOWNLOAD(RemindCode.CODE_ONE, 417),
        COLD_REBOOT(RemindCode.CODE_THREE, 412),
        DOWNLOAD_FAIL(RemindCode.CODE_FIVE, 406),
        INSTALL_FAIL(RemindCode.CODE_FIVE, 407);

        private final int remindType;
        private final int dialogType;

        LauncherDialogType(int remindType, int dialogType) {
            this.remindType = remindType;
            this.dialogType = dialogType;
        }

        public int getDialogType() {
            return dialogType;
        }

        public int getRemindType() {
            return remindType;
        }
    }
}
