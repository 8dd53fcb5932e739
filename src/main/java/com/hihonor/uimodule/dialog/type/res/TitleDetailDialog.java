/*
 * Shows a type 4 phone dialog whose subtitle combines a title and a detail text that were set
 * beforehand through the setters.
 */
package com.hihonor.uimodule.dialog.type.res;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.uimodule.R;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.base.DialogController;
import com.hihonor.uimodule.dialog.base.DialogFactory;

import ouc.update.UpdateServiceHelper;

import java.util.Optional;

public class TitleDetailDialog extends DialogController {
    private final Context context = UpdateServiceHelper.getApplication();

    private String title, detail;

    @Override
    protected Optional<DialogWrapper.DialogBuilder> createBuilder() {
        Optional<DialogWrapper.DialogBuilder> builder = DialogFactory.createPhoneBuilder(UpdateServiceHelper.getApplication(), 4);
        if (builder.isPresent()) {
            DialogWrapper.DialogBuilder compute = builder.get();
            String title, detail = this.detail;
            // With a null or empty title, only the detail fills detail_format. Otherwise both fill
            // title_detail_format; for example, title "A" and detail "B" produce
            // title_detail_format applied to "A" then "B".
            if (TextUtils.isEmpty(title = this.title)) {
                detail = context.getString(R.string.detail_format, detail);
            } else {
                detail = context.getString(R.string.title_detail_format, title, detail);
            }
            compute.setSubtitle(detail);
        }
        return builder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
