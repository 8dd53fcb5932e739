/*
 * Builds the content of a custom-layout dialog from change log sections, a message and an optional
 * title that callers set beforehand. Its own createBuilder yields no builder, so it shows nothing
 * alone. Subclasses obtain a builder and pass it to fillDialog. fillDialog themes the dialog's
 * context, inflates the layout and picks one of two fillings, depending on whether items holds
 * anything. The setters only store fields, so they must run before a subclass builds the dialog to
 * have any effect.
 */
package com.hihonor.uimodule.dialog.type.res;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.R;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.base.DialogController;
import com.hihonor.uimodule.utils.ChangelogViewHelper;

import ouc.update.UpdateServiceHelper;

import java.util.List;
import java.util.Optional;

public class CustomLayoutDialog extends DialogController {
    private final Context context = UpdateServiceHelper.getApplication();

    /**
     * Decides which branch fillDialog takes; when SystemInfoUtils.isListNotEmpty rejects it, the
     * no-details branch runs.
     */
    private List<ChangeLogDetail.Section> items;

    private String message = "";

    private String title = null;

    /**
     * Shows the view with the title placed into the title_format string. When title is null or
     * empty, it hides the view with GONE so it takes no space.
     */
    private void bindTextOrHide(HwTextView applySelector) {
        if (!TextUtils.isEmpty(title)) {
            applySelector.setVisibility(View.VISIBLE);
            applySelector.setText(context.getString(R.string.title_format, title));
        } else {
            applySelector.setVisibility(View.GONE);
        }
    }

    private void bindHeader(View dialogView) {
        HwTextView title = dialogView.findViewById(R.id.header_text);
        HwImageView icon = dialogView.findViewById(R.id.header_icon);
        icon.setImageResource(R.drawable.header_image);
        title.setText(R.string.header_title);
    }

    private static void applyTheme(Context context) {
        context.setTheme(33948078);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setItems(List<ChangeLogDetail.Section> items) {
        this.items = items;
    }

    @Override
    protected Optional<DialogWrapper.DialogBuilder> createBuilder() {
        return Optional.empty();
    }

    /**
     * Calls create() first only to reach the dialog's context and set its theme; a null anywhere
     * along that chain skips theming. Both branches hide the history block and end by setting the
     * inflated view as the content.
     */
    public void fillDialog(DialogWrapper.DialogBuilder builder) {
        Optional.ofNullable(builder.create())
            .map(DialogWrapper::getDialog)
            .map(Dialog::getContext)
            .ifPresent(CustomLayoutDialog::applyTheme);
        LayoutInflater inflater = LayoutInflater.from(UpdateServiceHelper.getApplication());
        View dialogView = inflater.inflate(R.layout.custom_layout_dialog, null);
        LinearLayout history = (LinearLayout) dialogView.findViewById(R.id.history_layout);
        LinearLayout detailLayout = (LinearLayout) dialogView.findViewById(R.id.detail_layout);
        HwTextView subtitle = dialogView.findViewById(R.id.title_text);
        // With items, the detail block shows the version labels, the message, the optional title
        // and the header. It also gets the feature entries built from the sections under
        // content_layout.
        if (SystemInfoUtils.isListNotEmpty(items)) {
            history.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            HwTextView applySelector = dialogView.findViewById(R.id.detail_title_text);
            HwTextView version = dialogView.findViewById(R.id.version_text);
            version.setText(R.string.version_title);
            HwTextView newVersion = dialogView.findViewById(R.id.new_version_text);
            newVersion.setText(R.string.new_version_title);
            HwTextView date = dialogView.findViewById(R.id.message_text);
            date.setText(message);
            bindTextOrHide(applySelector);
            LinearLayout contentLayout = dialogView.findViewById(R.id.content_layout);
            bindHeader(dialogView);
            ChangelogViewHelper.addFeatureItems(contentLayout, items);
        } else {
            history.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            builder.setSubtitle(context.getString(R.string.no_details_message));
            bindTextOrHide(subtitle);
        }
        builder.setContentView(dialogView);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
