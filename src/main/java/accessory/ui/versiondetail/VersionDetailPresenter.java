/*
 * Binds a version-detail page to its presenter: load inflates the layout, caches the views and
 * wires the button, and the other callbacks then write into those cached views. Before load the
 * view fields are null, so the callbacks that touch views check them first and do nothing. Texts
 * and states come in from the presenter, and the button's choice goes back through getCurrentPage,
 * dismiss and showEmpty.
 */
package accessory.ui.versiondetail;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.dialog.DialogManager;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.ouc.R;

import detailversioncontract.DetailVersionContract;

import java.util.List;

/**
 * The new-version page of one accessory: the version, its size and changelog, the update state
 * with its progress, and the update button.
 */
public class VersionDetailPresenter implements DetailVersionContract.View {
    private final Activity activity;

    private final DetailVersionContract.Presenter presenter;

    private TextView title;

    private TextView subtitle;

    private TextView status;

    private ProgressBar progress;

    private LinearLayout content;

    private Button button;

    public VersionDetailPresenter(Activity activity, DetailVersionContract.Presenter presenter, String source) {
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void load() {
        activity.setContentView(R.layout.accessory_page);
        title = activity.findViewById(R.id.accessory_page_title);
        subtitle = activity.findViewById(R.id.accessory_page_subtitle);
        status = activity.findViewById(R.id.accessory_page_status);
        progress = activity.findViewById(R.id.accessory_page_progress);
        content = activity.findViewById(R.id.accessory_page_content);
        button = activity.findViewById(R.id.accessory_page_button);
        button.setOnClickListener(view -> onUpdateClicked());
        // Fills the texts at once, so the page is not blank until the first notifyChanged or
        // onResume.
        attach();
    }

    /**
     * A downloaded version is installed (dismiss), any other is downloaded (showEmpty, which
     * checks the network first).
     */
    private void onUpdateClicked() {
        // The page value is compared with 160, the state that setLevel labels as prepare-install;
        // every other value goes to showEmpty.
        if (presenter.getCurrentPage() == 160) {
            presenter.dismiss();
        } else {
            presenter.showEmpty();
        }
    }

    /**
     * Shows the accessory's name, the new version number and the size of the new version.
     */
    @Override
    public void attach() {
        // title stands for all the cached views here, because load assigns them together; before
        // load nothing is written.
        if (title == null) {
            return;
        }
        title.setText(presenter.getVersionText());
        // The value from getTitle is used as the MAC key into the controller registry, and that
        // controller's target version fills the subtitle.
        subtitle.setText(ControllerRegistry.obtainControllerByMac(presenter.getTitle()).getTargetVersion());
        status.setText(presenter.getContent());
    }

    @Override
    public void refresh() {
        // Switches the bar to its spinning, visible mode; a later setSize turns it back into a
        // percentage bar.
        showProgress(true);
    }

    @Override
    public void clearCache() {
        if (content != null) {
            content.removeAllViews();
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void loadMore() {
        attach();
    }

    @Override
    public void notifyChanged() {
        attach();
    }

    @Override
    public void onFinished() {
        showProgress(false);
    }

    @Override
    public void onResume() {
        attach();
    }

    @Override
    public void reset() {
        // setSize makes the bar visible at 0 and showProgress then hides it, so the bar ends
        // hidden but already at 0 for its next showing.
        setSize(0);
        showProgress(false);
    }

    @Override
    public void scrollTo(int offset, int index) {
        // Only index is used, as the percentage; offset is ignored.
        setSize(index);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        if (button != null) {
            button.setEnabled(isEnabled);
        }
    }

    /**
     * Not on Wi-Fi: asks whether to download over mobile data.
     */
    @Override
    public void setHeader(String address) {
        DialogManager.getAccessoryDialog(address).showNoWifiDialog();
    }

    /**
     * Shows the update state (download, install, result) as text.
     */
    @Override
    public void setLevel(int state) {
        if (status == null) {
            return;
        }
        // Example: 185 gives the updating text and disables the button, 210 gives the
        // download-fail text and leaves the button enabled, and 0 falls through to the
        // download-and-update text.
        int text;
        if (state == 50) {
            text = R.string.accessory_downloading;
        } else if (state == 160) {
            text = R.string.accessory_prepare_install;
        } else if (state == 170 || state == 185) {
            text = R.string.accessory_updating;
        } else if (state == 190) {
            text = R.string.accessory_finish;
        } else if (state >= 200) {
            text = R.string.accessory_download_fail;
        } else {
            text = R.string.accessory_download_and_update;
        }
        status.setText(text);
        // The button is off only for 50, 170 and 185, so it cannot be pressed while the page shows
        // the downloading or updating text.
        setEnabled(state != 50 && state != 170 && state != 185);
    }

    @Override
    public void setSelected(int state) {
        setLevel(state);
    }

    @Override
    public void setPageIndex(int value) {
        setSize(value);
    }

    /**
     * Progress of the running step in percent.
     */
    @Override
    public void setSize(int value) {
        if (progress != null) {
            // Leaving indeterminate mode is what makes the value visible; a refresh call
            // afterwards hides it behind the spinner again.
            progress.setIndeterminate(false);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(value);
        }
    }

    @Override
    public void showChanges(boolean isValid, boolean isEnabled, String productName) {
        setEnabled(isValid && isEnabled);
        // The product name is only a fallback: it fills the title when attach left it empty and
        // never overwrites text already there.
        if (productName != null && title != null && title.getText().length() == 0) {
            title.setText(productName);
        }
    }

    @Override
    public void showFeatures(List<List<FeatureModule>> features, int state) {
        if (content != null) {
            // The flag passed is true for every state except 190, the one setLevel labels as
            // finished; a new ChangeLogDetail goes with each call.
            AccessoryUiHelper.setFeatureLists(activity, content, features, state != 190, new ChangeLogDetail());
        }
    }

    private void showProgress(boolean isBusy) {
        if (progress != null) {
            progress.setIndeterminate(isBusy);
            progress.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        }
    }
}
