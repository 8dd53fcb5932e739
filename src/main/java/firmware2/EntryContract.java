/*
 * Declares the three roles around a list of AccessoryItem entries. EntryModel holds the entries
 * together with a position, a title and state flags. EntryView is a ViewCallback bound to
 * EntryPresenter. EntryPresenter extends BasePresenter with the actions the view asks for. Both
 * the model and the presenter accept an Android Intent, through handleIntent and onNewIntent. The
 * interfaces only declare methods, so all behaviour comes from the classes that implement them.
 */
package firmware2;

import android.content.Intent;

import com.hihonor.tallavex.mvp.model.mainentrance.AccessoryItem;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;

import app.lifecycle2.BasePresenter;

import com.hihonor.tallavex.mvp.view.ViewCallback;

import java.util.ArrayList;
import java.util.List;

public interface EntryContract {
    /**
     * This is the model side. Its position is written through setPosition and read through
     * getPosition, and isFirstItem and isLastItem report on the same item state.
     */
    interface EntryModel {
        void onStart();

        void onReset();

        void onSave();

        void onStop();

        void onRefresh();

        int getStatus();

        int getCount();

        void setPosition(int position);

        int getPosition();

        boolean isVisible();

        boolean isExpanded();

        String getTitle();

        boolean isSelected();

        void setTitle(String title);

        boolean hasContent();

        /**
         * An incoming Intent reaches the model through this method; the presenter has its own
         * onNewIntent entry point for the same kind of input.
         */
        void handleIntent(Intent intent);

        /**
         * Get the list of entries
         */
        List<AccessoryItem> getEntries();

        boolean isFirstItem();

        boolean isLastItem();
    }

    /**
     * Typing the callback on the EntryPresenter interface lets the view call the presenter without
     * depending on any concrete class.
     */
    interface EntryView extends ViewCallback<EntryPresenter> {
        void showCount(int count);

        void setVisible(boolean visible);

        void expandAll();

        void setChecked(boolean isEL);

        void setEnabled(boolean checkOnResume);

        void setLoading(boolean isDestroyed);

        void setTitle(String installerTitle);

        void finishActivity();

        void setSelectedIndex(int fetch);

        void showDialog();

        void showMessage(String version);

        void showDetail();

        void refreshList();

        void showRetryView();

        /**
         * This needs an ArrayList, while EntryModel.getEntries returns a List, so data taken from
         * the model has to be supplied as an ArrayList here.
         */
        void showEntries(ArrayList<AccessoryItem> entries, boolean hasMore);

        void hideNoNetwork();

        void showProgress();

        int getSelectedIndex();

        void showRetry();

        void hideProgressDialog();

        void showToolbar();

        void hideEmptyView();

        void showErrorView();

        void setCheckable(boolean isMinimized);

        void showEmpty();

        void dismissAll();

        void hideRetry();

        void hideToolbar();

        /**
         * Gives presenters access to the hosting BaseOucActivity when they need the host rather
         * than the view.
         */
        BaseOucActivity getHostActivity();

        void showProgressDialog();

        void collapseAll();

        void showNoNetwork();

        void showRefreshDialog();

        void showHint();

        void scrollToPosition(int pos);

        void refresh();

        void setRefreshing(boolean isAutoOpenAfterScan);

        void resetView();

        void finishView();

        void showToast();

        void loadData2();

        void clearSelection();

        void showErrorActivity();

        void destroy();

        void onResume();

        void showScrollColumn();

        void hideScrollColumn();

        void showFinishActivity();

        void clearList();

        void notifyChanged();
    }

    /**
     * Inherits the lifecycle of BasePresenter, so implementations are also used wherever a
     * BasePresenter is expected.
     */
    interface EntryPresenter extends BasePresenter {
        void initialize();

        void refresh();

        void reloadList();

        void openDetail();

        void selectItem(int forward);

        void showEntries();

        void retry();

        void updateItem(int hasBackupApp, String ensureMarketAccountSynchronized);

        void onRefreshed();

        void scrollTo(int position);

        void loadData2();

        void clearEntries();

        void onNewIntent(Intent intent);

        void updateView();
    }
}
