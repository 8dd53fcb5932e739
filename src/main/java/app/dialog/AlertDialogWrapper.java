/*
 * Adapts the shared DialogWrapper builder contract to a platform AlertDialog.Builder. The
 * constructor resolves a DialogConfig for the requested type through DialogParamsFactory, creates
 * the builder with a theme chosen by device kind and config type, and then calls applyConfig. Each
 * fluent setter writes straight onto that builder and returns this. Button callbacks are routed
 * back to the inherited wrapper, so listeners receive the wrapper rather than the raw
 * DialogInterface.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.hihonor.uimodule.utils.UiAdaptUtils;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;

public class AlertDialogWrapper extends DialogWrapper.DialogBuilder {
    public AlertDialogWrapper(Context context, int type) {
        super();
        // With a null context the constructor leaves builder unset. Every setter below checks
        // builder for null, so later calls on such an instance do nothing but still return this
        // for chaining.
        if (context == null) {
            return;
        }
        // Smart-home devices always use one fixed theme and ignore the config type. Other devices
        // first apply the magic theme to the context. They use the dedicated theme only when the
        // config type is -1, as set by optimization types 2 and 22 and para types 403, 412, 420
        // and 421, and otherwise use the context's default theme.
        if (DeviceUtils.isSmartHome()) {
            config = new DialogParamsFactory().getConfig(type);
            // theme style resource id
            builder = new AlertDialog.Builder(context, 33947691);
            // applyConfig runs only after both config and builder are assigned, in each branch.
            applyConfig();
        } else {
            UiAdaptUtils.applyMagicTheme(context);
            config = new DialogParamsFactory().getConfig(type);
            if (config.getType() == -1) {
                // theme style resource id
                builder = new AlertDialog.Builder(context, 33948078);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            applyConfig();
        }
    }

    /**
     * Each click handler drops the DialogInterface and passes the inherited wrapper with the
     * button code; a null listener makes the click a no-op here.
     */
    private void onNegativeClick(DialogWrapper.ButtonClickListener listener,
                                 DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(wrapper, which);
        }
    }

    private void onNeutralClick(DialogWrapper.ButtonClickListener listener,
                                DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(wrapper, which);
        }
    }

    private void onPositiveClick(DialogWrapper.ButtonClickListener listener,
                                 DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(wrapper, which);
        }
    }

    @Override
    public DialogWrapper.DialogBuilder setCancelable(boolean cancelable) {
        if (builder != null) {
            builder.setCancelable(cancelable);
        }
        return this;
    }

    @Override
    public DialogWrapper.DialogBuilder setSubtitle(String message) {
        // Null or empty text is skipped, so no message is set; the title and button setters follow
        // the same rule.
        if (!TextUtils.isEmpty(message) && (builder != null)) {
            builder.setMessage(message);
        }
        return this;
    }

    @Override
    public DialogWrapper.DialogBuilder setNegativeButton(String buttonText,
                                                         DialogWrapper.ButtonClickListener listener) {
        if (!TextUtils.isEmpty(buttonText) && (builder != null)) {
            builder.setNegativeButton(buttonText,
                    (dialog, which) -> AlertDialogWrapper.this.onNegativeClick(listener, dialog, which));
        }
        return this;
    }

    @Override
    public DialogWrapper.DialogBuilder setNeutralButton(String buttonText,
                                                        DialogWrapper.ButtonClickListener listener) {
        if (!TextUtils.isEmpty(buttonText) && (builder != null)) {
            builder.setNeutralButton(buttonText,
                    (dialog, which) -> AlertDialogWrapper.this.onNeutralClick(listener, dialog, which));
        }
        return this;
    }

    @Override
    public DialogWrapper.DialogBuilder setPositiveButton(String buttonText,
                                                         DialogWrapper.ButtonClickListener listener) {
        if (!TextUtils.isEmpty(buttonText) && (builder != null)) {
            builder.setPositiveButton(buttonText,
                    (dialog, which) -> AlertDialogWrapper.this.onPositiveClick(listener, dialog, which));
        }
        return this;
    }

    @Override
    public DialogWrapper.DialogBuilder setTitle(String title) {
        if (!TextUtils.isEmpty(title) && (builder != null)) {
            builder.setTitle(title);
        }
        return this;
    }

    @Override
    public DialogWrapper.DialogBuilder setContentView(View view) {
        if (view != null && builder != null) {
            builder.setView(view);
        }
        return this;
    }
}
