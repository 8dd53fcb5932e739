/*
 * Fixes the setup order of the survey screens. onCreate inflates the subclass's layout, then calls
 * initView, initData and initListener, so initData can rely on the views already existing. A
 * screen that overrides isEventBusEnabled is registered on the event bus after setup and
 * unregistered before destruction, and every posted TaggedValue is forwarded to
 * handleEventMessage. The class also offers helpers for the title view, large-screen padding and
 * tablet cutout mode.
 */
package com.hihonor.nps.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.nps.util.DisplayUtils;

import holder.EventBusHelper;
import holder.TaggedValue;

import org.greenrobot.eventbus.Subscribe;

import update.config.R;

/**
 * Base of the survey screens: the layout, then the views, the data and the listeners, each set up
 * by the screen; the padding and cutout rules for large screens; and, for a screen that asks,
 * the app's events while it is open.
 */
public abstract class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initView();
        initData();
        initListener();
        // Registering after setup means that event handlers run against views and data that are
        // already initialized.
        if (isEventBusEnabled()) {
            EventBusHelper.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // isEventBusEnabled must give the same answer as it did at creation, or this unregister
        // would not match the register call.
        if (isEventBusEnabled()) {
            EventBusHelper.unregister(this);
        }
        super.onDestroy();
    }

    protected boolean isEventBusEnabled() {
        return false;
    }

    /**
     * Receives every TaggedValue posted while the screen is registered; a subclass picks the ones
     * it wants by overriding handleEventMessage.
     */
    @Subscribe
    public void onEventMessage(TaggedValue taggedValue) {
        handleEventMessage(taggedValue);
    }

    protected void handleEventMessage(TaggedValue taggedValue) {
    }

    /**
     * The title view of the action bar: the survey title bar's own, or the system's.
     */
    public TextView getTitleTextView() {
        ActionBar actionBar = getActionBar();
        View custom = actionBar == null ? null : actionBar.getCustomView();
        if (custom != null) {
            return custom.findViewById(R.id.nps_title_text);
        }
        // Looks up the platform's action bar title id by name; 0 means no such id exists, and then
        // null is returned.
        int id = getResources().getIdentifier("action_bar_title", "id", "android");
        return id == 0 ? null : getWindow().getDecorView().findViewById(id);
    }

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * Pads the content on a large screen, by the display mode.
     */
    public void adjustLayout() {
        DisplayUtils.applyPadding(this, new int[] {android.R.id.content});
    }

    /**
     * On a tablet the content may reach into the cutout's short edges.
     */
    public void setCutoutModeForPad() {
        if (DisplayUtils.isTabletDevice()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }
}
