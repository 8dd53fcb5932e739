/*
 * Tests the highlight introduction screen and the highlight card adapter under Robolectric. The
 * screen should load its html_url extra in a WebView, take its title from the title extra, and
 * finish at once when it has no url. The adapter sits in a RecyclerView inside a bare Activity and
 * should lay out as many rows as the latest list given to setCards, whether that list shrinks or
 * grows.
 */
package com.hihonor.uimodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.basemodule.tips.CardsRespBean;
import com.hihonor.uimodule.adapter.HighlightAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighlightIntroductionActivityTest {
    @Test
    public void showsTheCardPageUnderItsTitle() {
        // Robolectric's WebView only records the URL, so the loopback address is never fetched.
        String url = "https://127.0.0.1/highlights/camera.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightIntroductionActivity.class)
                .putExtra("html_url", url)
                .putExtra("title", "Camera");
        HighlightIntroductionActivity activity =
                Robolectric.buildActivity(HighlightIntroductionActivity.class, intent).setup().get();
        assertEquals("Camera", activity.getTitle().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView must be the first child of the content root, which means the screen set it
        // as its content view.
        WebView page = (WebView) content.getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void cardListTakesANewListOfAnotherSize() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        // The two boolean flags are passed as they stand, and three cards give the starting row
        // count.
        HighlightAdapter adapter = new HighlightAdapter(screen, cards("Camera", "Battery", "Maps"), false, true);
        list.setAdapter(adapter);
        screen.setContentView(list);
        // Idling runs the first layout pass, with three rows, before the list is swapped.
        shadowOf(Looper.getMainLooper()).idle();
        // The list first shrinks from 3 to 1 and then grows to 2. Each step is followed by an idle
        // so that layout runs before the child count is read.
        adapter.setCards(cards("Camera"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        adapter.setCards(cards("Camera", "Battery"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void closesWithoutAPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightIntroductionActivity.class);
        HighlightIntroductionActivity activity =
                Robolectric.buildActivity(HighlightIntroductionActivity.class, intent).setup().get();
        // With neither extra present, the screen closes during setup.
        assertTrue(activity.isFinishing());
    }

    /**
     * Each card has only its title set. The remaining fields keep their defaults.
     */
    private static List<CardsRespBean.CardBean> cards(String... titles) {
        List<CardsRespBean.CardBean> cards = new ArrayList<>();
        for (String title : titles) {
            CardsRespBean.CardBean card = new CardsRespBean.CardBean();
            card.setHiTitle(title);
            cards.add(card);
        }
        return cards;
    }
}
