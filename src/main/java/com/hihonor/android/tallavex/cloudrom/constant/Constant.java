/*
 * Holds Cloud ROM constants in a class that cannot be instantiated; ExtAction lists the steps an
 * extension takes, from DEFAULT to OVER.
 */
package com.hihonor.android.tallavex.cloudrom.constant;

/**
 * Cloud ROM constants: the steps an extension (app bundle, language, app, feature) goes through.
 */
public final class Constant {
    private Constant() {
    }

    /**
     * A step of an extension's update; each ExtMode names the next one.
     */
    public enum ExtAction {
        DEFAULT,
        CHECK,
        DOWNLOAD,
        VERIFY,
        INSTALL,
        INSTALL_FROM_PATCH,
        OVER
    }
}
