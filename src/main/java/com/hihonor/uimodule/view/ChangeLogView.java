/*
 * Builds one version's change log in code: a header text with the version number, then a content
 * layout that holds either the bean's own view or one text per non-empty feature module. Paddings
 * come from dimension ids in the bean. When the bean shows the arrow, tapping the header switches
 * the content between visible and gone and reports the new state to the listener. Otherwise the
 * content stays shown and the header does nothing on tap.
 */
package com.hihonor.uimodule.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.basemodule.changelog.ChangeLogDataBean;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.utils.ChangelogViewHelper;

import java.util.List;

/**
 * One version's change log: a header with the version number and, below it, the details (the
 * bean's own view or the text of its feature modules). With the arrow shown, tapping the header
 * folds or unfolds the details and tells the listener.
 */
public class ChangeLogView extends LinearLayout {
    /**
     * Told when the details are folded or unfolded.
     */
    public interface OnFoldChangelogListener {
        void onFold(boolean expanded);
    }

    private final LinearLayout content;

    private boolean expanded;

    private OnFoldChangelogListener listener;

    public ChangeLogView(Activity activity, ChangeLogDataBean bean) {
        super(activity);
        setOrientation(VERTICAL);
        HwTextView header = new HwTextView(activity);
        header.setText(bean.getVersionNumber());
        header.setPadding(0, dimen(bean.getVersionTopDimen()), 0, dimen(bean.getVersionBottomDimen()));
        addView(header);
        content = new LinearLayout(activity);
        content.setOrientation(VERTICAL);
        content.setPadding(0, dimen(bean.getUpdateTopDimen()), 0, dimen(bean.getUpdateBottomDimen()));
        addView(content);
        if (bean.getView() != null) {
            // A view that already has a parent can't be added again, because addView throws. So
            // the bean's view is first detached from a LinearLayout parent.
            if (bean.getView().getParent() instanceof LinearLayout) {
                ((LinearLayout) bean.getView().getParent()).removeView(bean.getView());
            }
            content.addView(bean.getView());
        } else {
            addFeatures(activity, bean.getFeatureModuleList());
        }
        // Without the arrow the details are always shown.
        expanded = !bean.isIsShowArrow() || bean.isIsExpand();
        // With the arrow shown and isIsExpand false, expanded is false and the content starts
        // gone.
        content.setVisibility(expanded ? VISIBLE : GONE);
        if (bean.isIsShowArrow()) {
            header.setOnClickListener(v -> toggle());
        }
    }

    private void addFeatures(Activity activity, List<FeatureModule> modules) {
        if (modules == null) {
            return;
        }
        for (FeatureModule module : modules) {
            String text = ChangelogViewHelper.getFeatureContent(module);
            if (!TextUtils.isEmpty(text)) {
                HwTextView item = new HwTextView(activity);
                item.setText(text);
                content.addView(item);
            }
        }
    }

    /** An unset dimension (-1, or 0) gives no spacing. */
    private int dimen(int resId) {
        // getDimensionPixelSize rounds the size to whole pixels, and a non-zero size gives at
        // least 1.
        return resId <= 0 ? 0 : getResources().getDimensionPixelSize(resId);
    }

    private void toggle() {
        expanded = !expanded;
        // GONE, not INVISIBLE, so the folded content takes no space.
        content.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (listener != null) {
            // The listener gets the state after the flip, so true means the details are now
            // unfolded.
            listener.onFold(expanded);
        }
    }

    public void setOnFoldChangelogListener(OnFoldChangelogListener listener) {
        this.listener = listener;
    }
}
