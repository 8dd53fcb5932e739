/*
 * Tests the dialog module under Robolectric. DialogFactory.createDialog picks a controller by int
 * type, the test fills it through typed setters and calls showAsync, and idling the main looper
 * makes it show. ShadowDialog then returns the shown dialog for inspection. DialogController keeps
 * the current dialog in static state, and SingletonDialog is one shared instance, so tearDown
 * resets both to keep tests independent of run order. The last test checks the order in which
 * ConditionalLauncherDialog asks a DialogCondition's checks.
 */
package com.hihonor.uimodule.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.uimodule.R;
import com.hihonor.uimodule.dialog.base.DialogController;
import com.hihonor.uimodule.dialog.base.DialogFactory;
import com.hihonor.uimodule.dialog.base.DialogProvider;
import com.hihonor.uimodule.dialog.type.res.ResIdDialog;
import com.hihonor.uimodule.dialog.type.res.SingletonDialog;
import com.hihonor.uimodule.dialog.type.res.StringArgDialog;
import com.hihonor.uimodule.dialog.type.res.TitleDetailDialog;

import dialog2.ConditionalLauncherDialog;
import dialog2.DialogCondition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {
    @After
    public void tearDown() {
        // Static state outlives a test; without this the next test could still see the previous
        // dialog as current and showing.
        DialogController.dismissCurrentDialog();
        SingletonDialog.getInstance().setItems(null);
    }

    @Test
    public void typedDialogIsShownWithItsTexts() {
        // Type 4 gives a TitleDetailDialog, which factoryPicksTheControllerOfEachType also checks.
        DialogController controller = DialogFactory.createDialog(4);
        TitleDetailDialog dialog = (TitleDetailDialog) controller;
        dialog.setTitle("Maps");
        dialog.setDetail("12 MB");
        dialog.showAsync();
        // showAsync posts the show to the main looper, so no dialog is showing until idle() runs
        // the posted work.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(DialogController.isCurrentShowing());
        // Title and detail are joined into the message as "title: detail". The dialog's own title
        // is the fixed "Version", not the title set above.
        assertEquals("Maps: 12 MB", shadowOf(shown).getMessage().toString());
        assertEquals("Version", shadowOf(shown).getTitle().toString());
    }

    @Test
    public void changelogKeepsEarlierSectionsWhenALaterOneHasNoText() {
        SingletonDialog dialog = SingletonDialog.getInstance();
        // The first section's module has a null type. The second has type
        // ChangeLogDetail.TYPE_END.
        dialog.setItems(List.of(section(null, "Faster maps"), section(ChangeLogDetail.TYPE_END, "Thanks")));
        dialog.showAsync();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout content = ShadowDialog.getLatestDialog().findViewById(R.id.content_layout);
        assertEquals(View.VISIBLE, content.getVisibility());
        // The content layout stays visible and holds exactly one view for these two sections.
        assertEquals(1, content.getChildCount());
    }

    /**
     * Builds one section holding one module of the given type, which holds one feature whose
     * content is the text.
     */
    private static ChangeLogDetail.Section section(String type, String text) {
        Feature feature = new Feature();
        feature.setContent(text);
        FeatureModule module = new FeatureModule();
        module.setFeatureModuleType(type);
        module.setFeatureList(List.of(feature));
        ChangeLogDetail.Section section = new ChangeLogDetail.Section();
        section.setModules(List.of(module));
        return section;
    }

    @Test
    public void factoryPicksTheControllerOfEachType() {
        assertSame(SingletonDialog.getInstance(), DialogFactory.createDialog(1));
        // Type 1 returns the same object on every call.
        assertSame(DialogFactory.createDialog(1), DialogFactory.createDialog(1));
        assertTrue(DialogFactory.createDialog(3) instanceof StringArgDialog);
        assertTrue(DialogFactory.createDialog(4) instanceof TitleDetailDialog);
        assertTrue(DialogFactory.createDialog(6) instanceof ResIdDialog);
        // Type 5 yields a controller that is none of the four named classes; the test checks only
        // what it is not.
        DialogController other = DialogFactory.createDialog(5);
        assertFalse(other instanceof StringArgDialog || other instanceof TitleDetailDialog
                || other instanceof ResIdDialog || other instanceof SingletonDialog);
    }

    @Test
    public void configTextsFollowTheType() {
        // For type 1, getNegativeText is "Update" and getPositiveText is "Later".
        DialogConfig update = new DialogProvider().getConfig(1);
        assertEquals("Update", update.getNegativeText());
        assertEquals("Later", update.getPositiveText());
        // A type with no config gives empty strings rather than null.
        DialogConfig unknown = new DialogProvider().getConfig(2);
        assertEquals("", unknown.getTitle());
        assertEquals("", unknown.getPositiveText());
    }

    @Test
    public void launcherDialogStopsAtTheFirstCheckThatShows() {
        List<String> asked = new ArrayList<>();
        // Each check logs its label when it is asked, so the list shows how far the launcher got
        // and in what order.
        DialogCondition condition = new DialogCondition() {
            @Override
            public boolean isReady() {
                asked.add("download space");
                return false;
            }

            @Override
            public boolean isDismissed() {
                asked.add("install space");
                return true;
            }

            @Override
            public boolean shouldShow() {
                asked.add("remind");
                return true;
            }
        };
        assertTrue(new ConditionalLauncherDialog(condition).show());
        // isReady returns false, so the launcher moves on to isDismissed. Its true ends the walk
        // with the dialog shown, and shouldShow is never asked.
        assertEquals(List.of("download space", "install space"), asked);
        // A null condition shows nothing and returns false instead of throwing.
        assertFalse(new ConditionalLauncherDialog(null).show());
    }
}
