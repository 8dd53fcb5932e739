/*
 * Supplies a DialogConfig of title, subtitle and button strings for a numeric dialog type, read
 * from the application's resources. getConfig creates a fresh config on each call, and fillByType
 * sets only the fields that type uses. Any field a type does not set stays as a new DialogConfig
 * leaves it.
 */
package com.hihonor.uimodule.dialog.type.res;

import android.content.Context;

import com.hihonor.uimodule.R;
import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogWrapper;

import ouc.update.UpdateServiceHelper;

public class ResDialogConfigProvider implements DialogWrapper.ConfigProvider {
    private final Context context = UpdateServiceHelper.getApplication();

    private void fillByType(DialogConfig dialog, int t) {
        // Types 4 and 5 share the version title and the confirm button, and type 5 adds a
        // subtitle. Type 1 sets only the two buttons, and type 6 sets no title.
        switch (t) {
            case 1:
                dialog.setNegativeText(context.getString(R.string.type1_negative));
                dialog.setPositiveText(context.getString(R.string.type1_positive));
                break;
            case 3:
                dialog.setTitle(context.getString(R.string.type3_title));
                dialog.setNegativeText(context.getString(R.string.type3_negative));
                break;
            case 4:
                dialog.setTitle(context.getString(R.string.version_title));
                dialog.setNegativeText(context.getString(R.string.type4_negative));
                dialog.setPositiveText(context.getString(R.string.confirm_positive));
                break;
            case 5:
                dialog.setTitle(context.getString(R.string.version_title));
                dialog.setSubtitle(context.getString(R.string.type5_subtitle));
                dialog.setNegativeText(context.getString(R.string.type5_negative));
                dialog.setPositiveText(context.getString(R.string.confirm_positive));
                break;
            case 6:
                dialog.setSubtitle(context.getString(R.string.default_subtitle));
                dialog.setNegativeText(context.getString(R.string.type6_negative));
                dialog.setPositiveText(context.getString(R.string.type6_positive));
                break;
            // Any other type, such as 2, returns the config with nothing set.
            default:
                break;
        }
    }

    @Override
    public DialogConfig getConfig(int t) {
        DialogConfig config = new DialogConfig();
        fillByType(config, t);
        return config;
    }
}
