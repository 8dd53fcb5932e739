/*
 * Checks the app's dialog code under Robolectric: type codes are sorted into their blocks, the
 * builder for a type puts that type's button texts on the dialog, the progress dialog shows its
 * title and goes away on cancel, and an unknown type yields a config of empty strings.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.ui.dialog.DialogFactory;
import app.ui.dialog.DialogTypeChecker;

import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's dialog builder fills a dialog from its type code.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogParamsFactoryTest {
    @Test
    public void typeCodesFallIntoTheirBlocks() {
        // Each checker must accept one code from its own block; 0 and 500 are checked as codes
        // outside the optimization and PARA blocks.
        assertTrue(DialogTypeChecker.isOptimizationType(27));
        assertTrue(DialogTypeChecker.isSettingsType(150));
        assertTrue(DialogTypeChecker.isDownloadType(201));
        assertTrue(DialogTypeChecker.isInstallType(399));
        assertTrue(DialogTypeChecker.isParaType(412));
        assertFalse(DialogTypeChecker.isOptimizationType(0));
        assertFalse(DialogTypeChecker.isParaType(500));
    }

    @Test
    public void builderShowsTheButtonsOfTheType() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The dialog is shown before its buttons are read, because an AlertDialog creates its
        // buttons only when shown.
        AlertDialog dialog = DialogFactory.createDialogBuilder(activity, 27).show().getDialog();
        // The confirm text is expected on the negative button and the no-check text on the
        // positive one.
        assertEquals(activity.getString(R.string.third_app_check_style2_button_sure),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getString(R.string.third_app_check_style2_button_no_check),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void progressDialogShowsAndCancels() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DialogController dialog = DialogFactory.createProgressDialog(activity);
        dialog.setType(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitleResId(R.string.version_info);
        dialog.show();
        assertTrue(dialog.isShowing());
        // The cast holds because ProgressDialog extends AlertDialog; the title is read through the
        // shadow of the latest dialog shown.
        assertEquals(activity.getString(R.string.version_info),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        dialog.cancel();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unknownTypeGetsAnEmptyConfig() {
        // 999 falls in none of the blocks tested above; the title and the negative text must be
        // empty strings rather than null.
        DialogConfig config = new DialogParamsFactory().getConfig(999);
        assertEquals("", config.getTitle());
        assertEquals("", config.getNegativeText());
    }
}
