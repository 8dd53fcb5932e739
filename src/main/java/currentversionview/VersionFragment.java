/*
 * Builds and fills the current-version screen inside a host activity. bindViews must run first: it
 * sets the layout and keeps the title, subtitle, progress overlay and content views. Every later
 * call checks its view for null, so calls made before bindViews do nothing. Version text comes
 * from a CurrentVersionAdapter, and changelog groups are laid out into the content container by
 * AccessoryUiHelper. The overlay is hidden again by onFinished.
 */
package currentversionview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.mvp.view.activity.ThemedBaseActivity;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.ouc.R;

import currentversioncontract.CurrentVersionContract;
import currentversionmodel.CurrentVersionAdapter;

import java.util.List;

/**
 * The current-version page: name and firmware version of the accessory and its changelog.
 */
public class VersionFragment {
    private final ThemedBaseActivity activity;

    private CurrentVersionContract.Presenter presenter;

    private TextView title;

    private TextView subtitle;

    private View overlay;

    private LinearLayout content;

    public VersionFragment(ThemedBaseActivity activity) {
        this.activity = activity;
    }

    public void setPresenter(CurrentVersionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Insets are taken by the framework's default window; nothing to adjust.
     */
    public void applyWindowInsets() {
    }

    public void bindViews() {
        // setContentView must come before the findViewById calls, because they search the layout
        // it inflates.
        activity.setContentView(R.layout.accessory_page);
        title = activity.findViewById(R.id.accessory_page_title);
        subtitle = activity.findViewById(R.id.accessory_page_subtitle);
        overlay = activity.findViewById(R.id.accessory_page_progress);
        content = activity.findViewById(R.id.accessory_page_content);
        View button = activity.findViewById(R.id.accessory_page_button);
        // This page has no action, so the layout's button is hidden.
        button.setVisibility(View.GONE);
    }

    /**
     * Leaves the page as it is while it is rebuilt.
     */
    public void pause() {
        // Drops the changelog rows only; the title, subtitle and overlay keep their state. Before
        // bindViews it does nothing.
        if (content != null) {
            content.removeAllViews();
        }
    }

    public void onFinished() {
        setOverlayShown(false);
    }

    /**
     * Shows a busy overlay while the page is rebuilt.
     */
    public void setOverlayShown(boolean isShown) {
        if (overlay != null) {
            overlay.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    public void bindVersionInfo(CurrentVersionAdapter model) {
        // Only the title is checked before both texts are set.
        if (title == null) {
            return;
        }
        title.setText(model.getDeviceName());
        subtitle.setText(model.getFirmwareVersion());
    }

    public void showChangelog(List<List<FeatureModule>> featureModuleGroups) {
        if (content == null) {
            return;
        }
        AccessoryUiHelper.setFeatureLists(activity, content, featureModuleGroups, true, null);
    }
}
