package com.zensavan.hotviralvideos;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.zensavan.hotviralvideos.activities.MainActivity;
import com.zensavan.hotviralvideos.events.ConfigEvent;
import com.zensavan.hotviralvideos.events.InternetErrorEvent;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivityTest extends MainScreen {

    private static final String GRAPH = graph(
            page("p1", "One", "About one", post("p1_1", "One clip", CDN + "1", 0, "")),
            page("p2", "Two", "About two", post("p2_1", "Two clip", CDN + "2", 0, "")),
            page("p3", "Three", " " + "x".repeat(120), post("p3_1", "Three clip", CDN + "3", 0, "")));

    private RecyclerView pages() {
        return (RecyclerView) activity.findViewById(R.id.rvPage);
    }

    private List<String> pageNames() {
        return rowTexts(pages(), R.id.tvPageName);
    }

    private List<String> videos() {
        return rowTexts(feed, R.id.tvName);
    }

    /** The category names the spinner offers, in order. */
    private List<String> categories() {
        Spinner spinner = (Spinner) activity.findViewById(R.id.spCategories);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add(text(spinner.getAdapter().getView(i, null, spinner), R.id.name));
        }
        return names;
    }

    /** Two tabs, and the feed of config-inter's default page (not Thai). */
    @Test
    public void startShowsTwoTabsAndTheDefaultPagesVideos() {
        start(DB, GRAPH);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Pages", tabs.getTabAt(1).getText());
        waitUntil(() -> videos().size() == 1);
        assertEquals(List.of("One clip"), videos());
    }

    /** The config fills the pages tab and ends the progress; a fetch removes /data over its size. */
    @Test
    public void configLoadsThePagesAndDataIsKeptWithinItsSize() {
        start(DB, GRAPH);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> pageNames().size() == 2);
        assertEquals(List.of("Three", "One"), pageNames());
        assertFalse(progress.isShowing());
        assertEquals(2, ((Map<?, ?>) readDatabase("data")).size()); // 2 children, max-data-size 2: kept

        FirebaseDatabase.getInstance().getReference("data/v3").setValue("u");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ((Map<?, ?>) readDatabase("data")).size()); // the fetch read /data once
        ((App) activity.getApplication()).fetchRemoteConfig(); // as a retry does
        waitUntil(() -> readDatabase("data") == null);
    }

    /** No config in time: OK fetches it again (now there), Exit finishes. */
    @Test
    public void configTimeoutOffersRetryAndExit() {
        start(DB.replace("config-inter", "config-xx"), GRAPH);
        Dialog progress = ShadowDialog.getLatestDialog();
        EventBus.getDefault().post(new InternetErrorEvent()); // what App posts after 10 s without config
        assertFalse(progress.isShowing());
        seedDatabase(DB);
        press(R.string.check_internet_connection, BUTTON_POSITIVE);
        waitUntil(() -> videos().size() == 1);
        assertEquals(List.of("One clip"), videos());

        EventBus.getDefault().post(new InternetErrorEvent());
        press(R.string.check_internet_connection, BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** Choosing the other category reloads both tabs with its default page and pages. */
    @Test
    public void choosingACategoryReloadsBothTabs() {
        start(DB, GRAPH);
        waitUntil(() -> pageNames().size() == 2 && videos().size() == 1);
        assertEquals(List.of("Inter", "Thai"), categories());
        assertEquals(List.of("x".repeat(100), "About one"), rowTexts(pages(), R.id.tvPageDescription));

        // (Robolectric's own spinner selection would call the listener twice)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) activity.findViewById(R.id.spCategories)).setSelection(1);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        waitUntil(() -> pageNames().equals(List.of("Two")));
        waitUntil(() -> videos().equals(List.of("Two clip")));

        // Neither a change under the category left nor a category without pages reloads the pages.
        FirebaseDatabase.getInstance().getReference("categories/pages-inter/c/page_id").setValue("p2");
        EventBus.getDefault().post(new ConfigEvent(Map.of("yekppa", "dG9r", "pages_category", "categories/none")));
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(List.of("Two"), pageNames());
    }

    /** Tapping a page shows its videos in the videos tab. */
    @Test
    public void tappingAPageShowsItsVideos() {
        start(DB, GRAPH);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        waitUntil(() -> pageNames().size() == 2 && videos().size() == 1);
        pages().getChildAt(0).performClick();
        assertEquals(0, tabs.getSelectedTabPosition());
        waitUntil(() -> videos().equals(List.of("Three clip")));
    }

    /** Back asks for a rating (Later leaves, Rate now opens the market), then for a second press. */
    @Test
    public void backAsksForARatingThenForASecondPress() {
        start(DB, GRAPH);
        waitUntil(() -> pageNames().size() == 2 && videos().size() == 1);
        activity.onBackPressed();
        press(R.string.rate_message, BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        controllers.remove(0).pause().stop().destroy();

        MainActivity main = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        main.onBackPressed();
        press(R.string.rate_message, BUTTON_POSITIVE);
        assertFalse(main.getSharedPreferences("pref_app", 0).getBoolean("showRate", true));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zensavan.hotviralvideos", market.getDataString());
        assertFalse(main.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // past the 2 s window
        main.onBackPressed();
        assertNull(dialog(R.string.rate_message));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * App's language pick and PageFragment's order: on a Thai device the Thai config loads and its
     * category comes first, though config-inter comes first in key order.
     */
    @Test
    @Config(qualifiers = "th")
    public void thaiDeviceGetsTheThaiConfigAndItsCategoryFirst() {
        start(DB, GRAPH);
        waitUntil(() -> pageNames().size() == 1 && videos().size() == 1 && categories().size() == 2);
        assertEquals(List.of("Two"), pageNames());
        assertEquals(List.of("Two clip"), videos());
        assertEquals(List.of("Thai", "Inter"), categories());
    }
}
