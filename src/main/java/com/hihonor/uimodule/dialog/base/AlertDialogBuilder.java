/*
 * Adapts the shared DialogBuilder API to the platform AlertDialog.Builder. The constructor applies
 * the theme, loads the per-type DialogConfig from DialogProvider and creates the platform builder.
 * Each setter then forwards to that builder and returns this for chaining. Button setters wrap the
 * caller's ButtonClickListener in a platform click callback that hands the listener the inherited
 * wrapper rather than the platform DialogInterface.
 */
package com.hihonor.uimodule.dialog.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.DialogWrapper.ButtonClickListener;
import com.hihonor.uimodule.dialog.DialogWrapper.DialogBuilder;

/**
 * AlertDialog builder
 */
public class AlertDialogBuilder extends DialogWrapper.DialogBuilder {
    public AlertDialogBuilder(Context context, int type) {
        // With a null context the constructor stops here and leaves config and builder unset.
        // Every setter below checks builder for null, so calls on such an instance do nothing but
        // return this.
        if (context == null) {
            return;
        }
        HnUpdateUtils.applyHwTheme(context);
        config = new DialogProvider().getConfig(type);
        builder = new AlertDialog.Builder(context);
        applyConfig();
    }

    /**
     * All three click handlers share this shape. A null listener makes the click a no-op;
     * otherwise the listener receives the wrapper and the platform button constant in witch, for
     * example DialogInterface.BUTTON_NEGATIVE (-2). The platform dialog argument is not passed on.
     */
    private void onNegativeClick(ButtonClickListener listener, DialogInterface dialog, int witch) {
        if (listener != null) {
            listener.onClick(wrapper, witch);
        }
    }

    private void onNeutralClick(ButtonClickListener listener, DialogInterface dialog, int witch) {
        if (listener != null) {
            listener.onClick(wrapper, witch);
        }
    }

    private void onPositiveClick(ButtonClickListener listener, DialogInterface dialog, int witch) {
        if (listener != null) {
            listener.onClick(wrapper, witch);
        }
    }

    @Override
    public DialogBuilder setCancelable(boolean cancelable) {
        if (builder != null) {
            builder.setCancelable(cancelable);
        }
        return this;
    }

    @Override
    public DialogBuilder setSubtitle(String subtitle) {
        // Null or empty text is ignored, so a message set earlier stays in place; the subtitle is
        // shown as the AlertDialog message.
        if (!TextUtils.isEmpty(subtitle) && builder != null) {
            builder.setMessage(subtitle);
        }
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(String positiveButton, ButtonClickListener listener) {
        if (!TextUtils.isEmpty(positiveButton) && builder != null) {
            builder.setNegativeButton(positiveButton, (dialog, witch) -> onNegativeClick(listener, dialog, witch));
        }
        return this;
    }

    @Override
    public DialogBuilder setNeutralButton(String neuButton, ButtonClickListener listener) {
        if (!TextUtils.isEmpty(neuButton) && builder != null) {
            builder.setNeutralButton(neuButton, (dialog, witch) -> onNeutralClick(listener, dialog, witch));
        }
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(String negativeBn, ButtonClickListener listener) {
        if (!TextUtils.isEmpty(negativeBn) && builder != null) {
            builder.setPositiveButton(negativeBn, (dialog, witch) -> onPositiveClick(listener, dialog, witch));
        }
        return this;
    }

    @Override
    public DialogBuilder setTitle(String title) {
        if (!TextUtils.isEmpty(title) && builder != null) {
            builder.setTitle(title);
        }
        return this;
    }

    @Override
    public DialogBuilder setContentView(View contentView) {
        // A null view is ignored rather than clearing a view set earlier.
        if (contentView != null && builder != null) {
            builder.setView(contentView);
        }
        return this;
    }
}
