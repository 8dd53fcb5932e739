/*
 * Supplies the current-version screen with the installed versions and their changelogs.
 * loadChangelogs reads all three at once and keeps the COTA and enterprise parts in fields for the
 * getters. The firmware part is wrapped in a pending Runnable that is delivered only while the
 * screen is active. disableActivity and enableActivity switch that flag, and enabling delivers any
 * result that was held back.
 */
package com.hihonor.tallavex.mvp.model.currentversion;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.changelog.FeatureModule;

import app.enterprise.EnterpriseUpdateHelper;
import firmware2.ChangelogContract;

import java.util.ArrayList;
import java.util.List;

/**
 * What the current-version screen shows: the changelog of the installed firmware, of the installed
 * carrier package (COTA) and of the installed enterprise package, each read from the changelog file
 * kept in the app's files when it was installed.
 */
public class ChangelogModel implements ChangelogContract.ChangelogState {
    public static final String FIRMWARE_CHANGELOG_FILE = "current_version_changelog.xml";
    static final String COTA_CHANGELOG_FILE = "current_cota_changelog.xml";
    static final String ENTERPRISE_CHANGELOG_FILE = "current_enterprise_changelog.xml";

    /**
     * The application context, so the model holds no reference to an activity.
     */
    private final Context context = TallaVexApplication.getInstance();
    private ChangeLogDetail.Section cotaChangelog;
    private String cotaVersion = "";
    private String enterpriseVersion = "";
    private List<FeatureModule> enterpriseFeatures;
    /**
     * Starts true, so a load before any pause is delivered at once.
     */
    private boolean isActive = true;
    /**
     * Holds only the latest undelivered result: a second load while paused replaces the first, so
     * only one callback runs.
     */
    private Runnable pendingResult;

    /**
     * Reads the three changelogs; the firmware one goes to the callback, held back while the
     * screen is paused and delivered when it is enabled again.
     */
    @Override
    public void loadChangelogs(ChangelogContract.ResultCallback callback) {
        cotaVersion = CotaSettings.getInstance().getCurrentCustomVersionNumber();
        // The COTA file is read only when a COTA version is set; otherwise the changelog and
        // isLoaded are null and false.
        cotaChangelog = TextUtils.isEmpty(cotaVersion) ? null
                : FeatureChangeLogParser.getFeatureChangeLogLanguage(context, COTA_CHANGELOG_FILE);
        enterpriseVersion = EnterpriseUpdateHelper.getEcotaVersion();
        ChangeLogDetail.Section enterprise = TextUtils.isEmpty(enterpriseVersion) ? null
                : FeatureChangeLogParser.getFeatureChangeLogLanguage(context, ENTERPRISE_CHANGELOG_FILE);
        // With no enterprise version or no readable file, the features are null rather than an
        // empty list.
        enterpriseFeatures = enterprise == null ? null : enterprise.getModules();

        List<ChangeLogDetail.Section> sections = new ArrayList<>();
        List<String> versions = new ArrayList<>();
        ChangeLogDetail.Section firmware =
                FeatureChangeLogParser.getFeatureChangeLogLanguage(context, FIRMWARE_CHANGELOG_FILE);
        // Without a firmware changelog, the callback still runs, with two empty lists.
        if (firmware != null) {
            sections.add(firmware);
            versions.add(getVersionName());
        }
        // The lists are built in this call, so the callback sees the values read now even if it
        // runs later.
        pendingResult = () -> callback.onResult(sections, versions);
        if (isActive) {
            deliverResult();
        }
    }

    private void deliverResult() {
        Runnable result = pendingResult;
        // The field is cleared before the run, so a callback that re-enables the model cannot
        // deliver the same result twice.
        pendingResult = null;
        if (result != null) {
            result.run();
        }
    }

    @Override
    public void disableActivity() {
        isActive = false;
    }

    @Override
    public void enableActivity() {
        isActive = true;
        // If nothing is pending, enabling only sets the flag.
        deliverResult();
    }

    @Override
    public String getVersionName() {
        return TallaVexApplication.getSettings().getFirmwareVersion();
    }

    /** The COTA changelog. */
    @Override
    public ChangeLogDetail.Section getChangelogInfo() {
        return cotaChangelog;
    }

    /** A COTA package is installed and its changelog was read. */
    @Override
    public boolean isLoaded() {
        return cotaChangelog != null;
    }

    /** The enterprise version. */
    @Override
    public String getTitle() {
        return enterpriseVersion;
    }

    /** The COTA version, shown as the header of its changelog. */
    @Override
    public String getDate() {
        return cotaVersion;
    }

    /** The enterprise changelog's modules (null when it has none). */
    @Override
    public List<FeatureModule> getFeatures() {
        return enterpriseFeatures;
    }

    /** Whether the enterprise block is shown: an enterprise version runs. */
    @Override
    public boolean isEmpty() {
        return !TextUtils.isEmpty(enterpriseVersion);
    }
}
