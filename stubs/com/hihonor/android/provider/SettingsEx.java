// Stand-in for the phone vendor's framework extension com.hihonor.android.provider.SettingsEx:
// per-user settings reads, answered from the framework's Settings.
package com.hihonor.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class SettingsEx {
    private SettingsEx() {
    }

    /** Secure settings of a user. */
    public static final class Secure {
        private Secure() {
        }

        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            // userId is ignored, so Settings.Secure.getInt reads the setting of this process's
            // user, unlike the framework's Settings.Secure.getIntForUser, which reads the user
            // given.
            return Settings.Secure.getInt(resolver, name, def);
        }
    }
}
