/*
 * Static helpers for update authorisation: one marks a list of auth actions as in progress or not,
 * the other builds the COTA authorisation folder path.
 */
package app.tallavex.security;

import com.hihonor.android.tallavex.updateauth.impl.BaseAuthAction;

import java.util.List;

/**
 * Helpers around the update authorisation items.
 */
public final class UpdateAuthHelper {
    private UpdateAuthHelper() {
    }

    /**
     * Flags the items as being authorised now, or not any more.
     */
    public static void setUpdateAuthItemsFlag(List<?> actions, boolean isAuthing) {
        if (actions == null) {
            return;
        }
        for (Object action : actions) {
            // Any list is accepted. Elements that are not BaseAuthAction, nulls included, fail
            // instanceof and are skipped.
            if (action instanceof BaseAuthAction) {
                ((BaseAuthAction) action).setAuthing(isAuthing);
            }
        }
    }

    /**
     * @return the folder that keeps the COTA package's authorisation files
     */
    public static String getFirmwareStorePathCota(android.content.Context context) {
        // Only builds the path, as filesDir/update_auth/cota. The File constructor does not create
        // the folder, so callers must create it before writing.
        return new java.io.File(context.getFilesDir(), "update_auth/cota").getPath();
    }
}
