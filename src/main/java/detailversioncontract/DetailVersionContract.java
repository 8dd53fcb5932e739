/*
 * Splits the accessory detail page into three roles. The Presenter holds the page's lifecycle,
 * paging and display texts. The Model wraps one accessory's new version, its update state and
 * progress, the auto-notify switch and the registration of changelog and progress callbacks. The
 * View takes calls to redraw, scroll, and set its header, state and feature lists. The interfaces
 * hold no state; call order and threading are left to the implementing classes.
 */
package detailversioncontract;

import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.accessory.model.changelog.ChangelogListener;
import com.hihonor.basemodule.changelog.FeatureModule;

import java.util.List;

/**
 * Contract of the accessory new-version (detail) page: presenter, model of the accessory's new
 * version and the page view.
 */
public interface DetailVersionContract {
    /**
     * Drives the detail page of one accessory.
     */
    interface Presenter {
        void start();

        void refresh();

        void resume();

        void stop();

        void disconnect();

        /**
         * Receives the list's scroll state, whether its last item is visible, whether the
         * current-version section is expanded, and the current version text.
         */
        void showProgress(int scrollState, boolean isLastItemVisible, boolean isCurrentVersionExpanded,
                String currentVersion);

        void hideContent();

        void onBack();

        void notifyFirmwareState();

        void setLoading(boolean isLoading);

        String getTitle();

        int getCurrentPage();

        void destroy();

        void dismiss();

        void startUpdate();

        void reload();

        boolean isVisible();

        String getAction();

        String getSubtitle();

        String getContent();

        String getVersionText();

        String getLink();

        String getHint();

        void showEmpty();

        int getCount();
    }

    /**
     * The new version of one accessory and its update state.
     */
    interface Model {
        String getTitle();

        String getSubtitle();

        String getDescription();

        void setChecked(boolean isChecked);

        void setStatus(int accessoryState, String mac);

        boolean isEnabled();

        void start();

        void stop();

        void bind(ChangelogListener listener);

        void reset();

        void showNotice(String contentTitle, String bigContent, String content);

        int getUpdateProgress();

        void cancel();

        long getSize();

        int getIndex();

        int getState();

        String getCategory();

        List<List<FeatureModule>> getFeatures();

        /**
         * The callback receives update progress for this accessory; nothing here says when it is
         * removed.
         */
        void registerCallback(ProgressCallback callback);

        String getSerialNumber();

        /**
         * Auto-notify is switched by a pair of calls rather than a flag argument.
         */
        void disableAutoNotify();

        void enableAutoNotify();

        boolean isValid();

        String getSubModelId();

        boolean isRunning();

        int getAccessoryState();

        void pause();
    }

    /**
     * The detail page.
     */
    interface View {
        void attach();

        void clearCache();

        void destroy();

        void load();

        void loadMore();

        void notifyChanged();

        void onFinished();

        void onResume();

        void refresh();

        void reset();

        void scrollTo(int offset, int index);

        void setEnabled(boolean isEnabled);

        void setHeader(String address);

        void setLevel(int state);

        void setPageIndex(int progress);

        void setSelected(int state);

        void setSize(int progress);

        void showChanges(boolean isValid, boolean isEnabled, String productName);

        /**
         * Features arrive as groups of modules, a list of lists, together with a state number.
         */
        void showFeatures(List<List<FeatureModule>> features, int state);
    }
}
