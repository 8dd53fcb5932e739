/*
 * Launches HighlightIntroductionActivity through Robolectric with and without its html_url and
 * title extras. With both, the title becomes the activity title and the page goes into a WebView.
 * With neither, the activity finishes during setup.
 */
package com.hihonor.uimodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighlightIntroductionActivityTest {
    @Test
    public void showsTheCardPageUnderItsTitle() {
        String url = "https://127.0.0.1/highlights/camera.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightIntroductionActivity.class)
                .putExtra("html_url", url)
                .putExtra("title", "Camera");
        HighlightIntroductionActivity activity =
                Robolectric.buildActivity(HighlightIntroductionActivity.class, intent).setup().get();
        assertEquals("Camera", activity.getTitle().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cast assumes the activity places the WebView as the first direct child of
        // android.R.id.content; any wrapper layout would break it.
        WebView page = (WebView) content.getChildAt(0);
        // The shadow records the URL passed to loadUrl, so this checks the extra is handed over
        // unchanged.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void closesWithoutAPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightIntroductionActivity.class);
        HighlightIntroductionActivity activity =
                Robolectric.buildActivity(HighlightIntroductionActivity.class, intent).setup().get();
        // setup() runs create, start and resume, so a finish() in any of them shows up here.
        assertTrue(activity.isFinishing());
    }
}
