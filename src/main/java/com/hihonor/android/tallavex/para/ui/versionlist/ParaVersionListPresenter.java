/*
 * Drives the version list screen. start shows loading, registers for check results, shows what is
 * already stored and launches a check, and each finished check refreshes the screen again. refresh
 * gathers the stored components, installed registrations, show state, size, completion and
 * percentage on the thread pool, then posts them to the view on the main thread. Download and
 * install also run on the pool; as install listener the presenter maps onStart and onFinished to
 * view updates, and stop unregisters both callbacks.
 */
package com.hihonor.android.tallavex.para.ui.versionlist;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.para.ui.DownloadProgressManager;
import com.hihonor.android.tallavex.para.utils.ParaShowStateUtils;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import melvanex.ParaStateChecker;
import torvano.ParaNoticeDispatcher;
import veldaro.ParaChangelogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the offered (stored) and installed parameter versions for the list, checks for new ones
 * when the screen opens, and starts their download and install.
 */
public class ParaVersionListPresenter implements ParaVersionListContract.VersionListPresenter,
        ParaCheckRunner.ParaCheckCallback, PackageInstaller2.InstallListener {
    private final ParaVersionListContract.VersionListView view;

    public ParaVersionListPresenter(ParaVersionListContract.VersionListView view) {
        this.view = view;
    }

    @Override
    public void start() {
        view.showLoading();
        // Registered before the check starts, so its completion cannot be missed.
        ParaCheckRunner.addCallback(this);
        // This first refresh shows the stored data at once instead of waiting for the check.
        refresh(false);
        ParaCheckRunner.startCheckPara(false, false);
    }

    @Override
    public void stop() {
        // After this, check results and install events no longer reach this presenter once the
        // screen has closed.
        ParaCheckRunner.removeCallback(this);
        PackageInstaller2.getInstance().removeListener(this);
    }

    @Override
    public void onCheckFinished() {
        refresh(true);
    }

    @Override
    public void startDownload() {
        ThreadPoolManager.getInstance().execute(() -> {
            new ParaNoticeDispatcher().dispatchDownload(false, false);
            // Runs after the dispatch call returns, so the list reflects the download state it
            // left behind.
            refresh(false);
        });
    }

    @Override
    public void startInstall() {
        // Installs the stored components returned for related id 5, with this presenter as
        // listener, so onStart and onFinished come back here.
        ThreadPoolManager.getInstance().execute(() -> PackageInstaller2.getInstance()
                .install(ParaInfoManager.getInstance().getComponentsByRelatedId(5), this));
    }

    @Override
    public void onStart() {
        // Posted to the main thread because views must be touched there.
        ThreadPoolManager.getInstance().postToMain(view::onInstallStarted);
    }

    @Override
    public void onFinished(boolean isNeedReboot) {
        // A batch that needs a reboot always counts as success; otherwise success depends on the
        // query for related id 8 returning anything.
        boolean isSuccess = isNeedReboot || !ParaInfoManager.getInstance().getComponentsByRelatedId(8).isEmpty();
        ThreadPoolManager.getInstance().postToMain(() -> view.showLoading(isSuccess, isNeedReboot));
    }

    private void refresh(boolean isManualCheck) {
        ThreadPoolManager.getInstance().execute(() -> {
            Context context = TallaVexApplication.getInstance();
            // Read once, so the items, size, completion and the empty check below all describe the
            // same list.
            List<ParaComponent> components = ParaInfoManager.getInstance().getAllComponents();
            List<ParaVersionItem> newItems = new ArrayList<>();
            for (ParaComponent component : components) {
                newItems.add(toItem(context, component));
            }
            List<ParaVersionItem> currentItems = new ArrayList<>();
            for (ParaRegisterInfo info : VeldaRoUtils.getInstallPathVersionList()) {
                currentItems.add(toItem(info));
            }
            int state = ParaShowStateUtils.getParaShowState();
            long size = VeldaRoUtils.getAllUpdateParaSize(components);
            boolean isAllCompleted = new ParaStateChecker().isAllFinished(components);
            boolean isReboot = VeldaRoUtils.isColdRebootReady();
            int percentage = DownloadProgressManager.getInstance().getPercentage();
            // Every value is computed on the pool before posting, so the main thread only applies
            // them.
            ThreadPoolManager.getInstance().postToMain(() -> {
                view.hideLoading();
                view.showVersions(newItems, currentItems, isManualCheck);
                // With no stored components there is nothing to download or install, so the button
                // is hidden instead of showing progress.
                if (components.isEmpty()) {
                    view.hideButton();
                } else {
                    view.showDownloadProgress(state, size, percentage, isAllCompleted, isReboot);
                }
            });
        });
    }

    /**
     * A changelog is set only when one loads; otherwise it stays null and the row hides it.
     */
    private static ParaVersionItem toItem(Context context, ParaComponent component) {
        ParaVersionItem item = new ParaVersionItem();
        item.setTitle(classifyName(context, component.getClassify()));
        item.setVersion(component.getDisplayVersionNumber());
        ParaChangelogHelper.loadChangelog(component)
                .ifPresent(section -> ParaChangelogHelper.showFeatureModules(item, section));
        return item;
    }

    /**
     * Installed modules take their title from the registration name and their changelog from the
     * item's own directory.
     */
    private static ParaVersionItem toItem(ParaRegisterInfo info) {
        ParaVersionItem item = new ParaVersionItem();
        item.setTitle(info.getName());
        item.setVersion(VeldaRoUtils.getVersionNumberOf(info));
        ParaChangelogHelper.loadChangelogFromDir(info.getItemId())
                .ifPresent(section -> ParaChangelogHelper.showFeatureModules(item, section));
        return item;
    }

    private static String classifyName(Context context, String classify) {
        // A missing or non-numeric classify is used as the title as it stands, while a numeric one
        // such as "3" is looked up as getClassifyName(context, 3).
        if (TextUtils.isEmpty(classify) || !TextUtils.isDigitsOnly(classify.trim())) {
            return classify;
        }
        return VeldaRoUtils.getClassifyName(context, Integer.parseInt(classify.trim()));
    }
}
