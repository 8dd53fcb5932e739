/*
 * Builds an action bar title row from an inflated custom layout when
 * DeviceUtils.isSupportedDevice() is false, and otherwise hands the back button, home button and
 * end icon to the system action bar or HnWindowHelper. Child views of that layout are found
 * through a per-view cache kept in the parent's tag. A non-null tag on the custom view is how the
 * other methods recognise a layout this class inflated. Static fields hold the title, title style
 * and back-button choice, so a layout inflated later picks up earlier settings.
 */
package com.hihonor.nps.util;

import android.app.ActionBar;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.gson.internal.$Gson$Preconditions;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import update.config.ResourceIds;

/**
 * ActionBarHelper based on Honor Ui Kit views
 *
 */
public class ActionBarHelper {
    /**
     * Read by applyTextStyle; null leaves the layout's own colour.
     */
    private static ColorStateList titleTextColor;
    /**
     * Size in pixels; zero means keep the layout's size.
     */
    private static float titleTextSize;
    /**
     * Last value passed to setBackButtonVisible, applied when initCustomView inflates a new
     * layout.
     */
    private static boolean backButtonVisible;
    /**
     * When null, the title shown is actionBar.getTitle().
     */
    private static CharSequence title;

    /**
     * Finds a child view and caches it in a SparseArray stored as the parent's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View view, int id) {
        // The parent's tag must be unset or a SparseArray made here; any other tag object makes
        // this cast fail.
        SparseArray<View> viewArray = (SparseArray<View>) view.getTag();
        if (viewArray == null) {
            viewArray = new SparseArray<>();
            view.setTag(viewArray);
        }
        View childView = viewArray.get(id);
        // Storing a null result does not stop later findViewById calls, since get cannot tell a
        // stored null from an absent key.
        if (childView == null) {
            childView = view.findViewById(id);
            viewArray.put(id, childView);
        }
        return (T) childView;
    }

    private static View initCustomView(@NonNull ActionBar actionBar) {
        $Gson$Preconditions.checkNotNull(actionBar);
        $Gson$Preconditions.checkNotNull(actionBar.getThemedContext());
        View customView = actionBar.getCustomView();
        // An existing custom view, inflated here or set elsewhere, is returned unchanged, so the
        // flag, title and styling steps run only on first inflation.
        if (customView == null) {
            // The standard home, title and logo parts are turned off so only the custom layout
            // shows.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(width, height);
            LayoutInflater inflater = LayoutInflater.from(actionBar.getThemedContext());
            // A throwaway LinearLayout supplies layout params for inflation, while attachToRoot
            // false keeps the view unattached until setCustomView.
            customView = inflater.inflate(ResourceIds.LayoutRes.ACTION_BAR_LAYOUT, new LinearLayout(actionBar.getThemedContext()), false);
            actionBar.setCustomView(customView, lp);
            // This lookup also stores the cache in the view's tag, which applyTextStyle must see
            // before it styles the title.
            HwTextView text = findCachedView(customView, ResourceIds.IdRes.TITLE_TEXT);
            if (text != null) {
                text.setText(title == null ? actionBar.getTitle() : title);
            }
            // applyTextStyle reads getCustomView, so it has to run after setCustomView above.
            applyTextStyle(actionBar);
            View backButton = findCachedView(customView, ResourceIds.IdRes.BACK_BUTTON);
            backButton.setVisibility(backButtonVisible ? View.VISIBLE : View.GONE);
        }
        return customView;
    }

    public static void setBackButtonVisible(@NonNull ActionBar actionBar, boolean visible) {
        $Gson$Preconditions.checkNotNull(actionBar);
        // Home-as-up is on only when the device is supported and visible is true; otherwise the
        // custom layout's back button is used.
        actionBar.setDisplayHomeAsUpEnabled(DeviceUtils.isSupportedDevice() && visible);
        View customView;
        // On a supported device nothing is inflated; an existing custom view is touched only if
        // its tag shows it came from initCustomView.
        if (DeviceUtils.isSupportedDevice()) {
            customView = actionBar.getCustomView();
        } else {
            customView = initCustomView(actionBar);
        }
        if (customView != null && customView.getTag() != null) {
            View backButton = findCachedView(customView, ResourceIds.IdRes.BACK_BUTTON);
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Saved so a layout inflated later by initCustomView starts with the same visibility.
        ActionBarHelper.backButtonVisible = visible;
    }

    public static void setHomeEnabled(@NonNull ActionBar actionBar, boolean enable) {
        $Gson$Preconditions.checkNotNull(actionBar);
        // Unsupported devices get false whatever enable is.
        actionBar.setHomeButtonEnabled(DeviceUtils.isSupportedDevice() && enable);
    }

    public static void setEndIcon(@NonNull ActionBar actionBar, boolean show, Drawable drawable, View.OnClickListener onClickListener) {
        $Gson$Preconditions.checkNotNull(actionBar);
        // Supported devices set the start icon through the system extension and skip the custom
        // layout.
        if (DeviceUtils.isSupportedDevice()) {
            HnWindowHelper.setActionBarStartIcon(actionBar, show, drawable, onClickListener);
            return;
        }

        View customView = actionBar.getCustomView();
        // A custom view with no tag was not inflated here; detaching it lets initCustomView
        // inflate the helper layout, and the old view is re-added below.
        if (null != customView && null == customView.getTag()) {
            actionBar.setCustomView(null);
        }
        // If the current custom view is already the helper layout, it comes back as is, so
        // customView equals actionBarView and nothing is moved.
        View actionBarView = initCustomView(actionBar);
        HwTextView title = findCachedView(actionBarView, ResourceIds.IdRes.TITLE_TEXT);
        LinearLayout container = findCachedView(actionBarView, ResourceIds.IdRes.CUSTOM_CONTAINER);
        // move a previously set custom view into the container of the inflated action bar layout
        if (customView != null && customView != actionBarView) {
            container.removeAllViews();
            container.addView(customView);
            container.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        }
        if (title != null) {
            title.setText(ActionBarHelper.title == null ? actionBar.getTitle() : ActionBarHelper.title);
        }

        HwImageView backButton = findCachedView(actionBarView, ResourceIds.IdRes.BACK_BUTTON);
        // A null drawable falls back to the default navigation icon resource.
        if (null == drawable) {
            backButton.setImageResource(ResourceIds.ResDrawable.NAV_ICON);
        } else {
            backButton.setImageDrawable(drawable);
        }
        // Visibility follows show on this layout, independent of the stored back-button flag.
        backButton.setOnClickListener(onClickListener);
        backButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private static void applyTextStyle(@NonNull ActionBar actionBar) {
        $Gson$Preconditions.checkNotNull(actionBar);
        View customView = actionBar.getCustomView();
        // A null tag means the view was not inflated and cached by this class, so such custom
        // views are left unstyled.
        if (customView == null || customView.getTag() == null) {
            return;
        }

        HwTextView textView = findCachedView(customView, ResourceIds.IdRes.TITLE_TEXT);
        if (titleTextColor != null) {
            textView.setTextColor(titleTextColor);
        }
        if (titleTextSize != 0) {
            // COMPLEX_UNIT_PX applies the stored size as raw pixels without density scaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
    }
}
