package firmware2;

import com.hihonor.basemodule.changelog.ChangeLogDetail.AppLinkInfo;
import com.hihonor.basemodule.changelog.ChangeLogDetail.Section;
import com.hihonor.basemodule.changelog.FeatureModule;

import app.lifecycle2.BasePresenter;

import com.hihonor.tallavex.mvp.view.ViewCallback;

import java.util.List;

/**
 * Contract grouping the presenter, views, callback and state for showing changelogs.
 */
public interface ChangelogContract {
    /**
     * Presenter side: loading changelogs into a callback, enabling or disabling the activity, and
     * giving the version name.
     */
    interface ChangelogPresenter {
        //load the change-logs
        void loadChangelogs(ResultCallback callback);

        void disableActivity();

        void enableActivity();

        String getVersionName();
    }

    /**
     * Common view operations for showing changelog sections and managing the scroll column.
     */
    interface ChangelogBaseView extends ViewCallback<BasePresenter> {
        //display scroll layout with texts
        void showChangelog(List<Section> sections, List<String> forceLanguages);

        // hide the scrolling column
        void hideScrollColumn();

        //initialize all the views
        void bindViews();

        //init the components
        void initUi();

        void adjustDecorView();

        void setNewVersion(String version);

        //refresh list
        void refreshScrollColumnLayout();
    }

    /**
     * Full changelog view, which adds app links, header, features, footer and version display.
     */
    interface ChangelogView extends ChangelogBaseView {
        //display no changelog message
        void showNoChanges();

        //display links
        void showChangelogItems(List<AppLinkInfo> appList, StringBuffer varUpdateAction);

        //display header
        void showHeader(String headText);

        //display features
        void showFeatures(List<FeatureModule> listModuleFeature);

        //display footer
        void showFooter();

        void showVersion(String footer);
    }

    /**
     * Read-only variant that adds nothing to the base view operations.
     */
    interface ReadOnlyView extends ChangelogBaseView {
    }

    //result Callback for query loaded Changelog
    interface ResultCallback {
        /**
         * Receives the loaded sections together with the forced language list.
         */
        void onResult(List<Section> result, List<String> forceLanguages);
    }

    /**
     * Loaded changelog state, also usable as a presenter.
     */
    interface ChangelogState extends ChangelogPresenter {
        //Get changelogs information
        Section getChangelogInfo();

        /**
         * 是否加载changelog
         *
         * @return true if loaded otherwise false
         */
        boolean isLoaded();

        //Get title
        String getTitle();

        //Get date
        String getDate();

        //Get module features
        List<FeatureModule> getFeatures();

        //to check if there is no updated apps
        boolean isEmpty();
    }
}
