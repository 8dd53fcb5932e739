/*
 * Rebuilds the pending firmware download state from saved values: a progress percent and one
 * Component per saved version id. getDownloadState must run first; before that, the getters return
 * 0 and an empty list.
 */
package app.upgrade.state;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml.Component;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.tv.util.UpdateConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The download state of the pending firmware update: how far it got and the components (versions)
 * it is made of. getDownloadState reads it; the getters give what was read.
 */
public class UpgradeStateManager {
    private int progressPercent;

    /**
     * Handed out as is by getFullComponents, so a reference a caller holds changes on the next
     * getDownloadState.
     */
    private final List<Component> fullComponents = new ArrayList<>();

    /**
     * Reads the saved download state.
     */
    public void getDownloadState() {
        Context context = TallaVexApplication.getInstance();
        progressPercent = UpdateConstants.getInt(context, UpdateConstants.PERCENT_KEY);
        String version = UpdateConstants.getString(context, UpdateConstants.NEW_VERSION_INFO_KEY);
        // Cleared first, so repeated calls do not add duplicates.
        fullComponents.clear();
        for (String versionId : TvUpdateHelper.getSavedVersionIds(context)) {
            Component component = new Component();
            component.setVersionId(versionId);
            // All components share the one saved version string and differ only in their version
            // id.
            component.setVersion(version);
            fullComponents.add(component);
        }
    }

    public List<Component> getFullComponents() {
        return fullComponents;
    }

    public int getProgressPercent() {
        return progressPercent;
    }
}
