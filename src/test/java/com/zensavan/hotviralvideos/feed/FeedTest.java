package com.zensavan.hotviralvideos.feed;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zensavan.hotviralvideos.MainScreen;
import com.zensavan.hotviralvideos.R;
import com.zensavan.hotviralvideos.activities.PlayerActivity;
import com.zensavan.hotviralvideos.events.MessageEvent;

import at.blogc.android.views.ExpandableTextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

public class FeedTest extends MainScreen {

    private static final String LIVE = "https://live.example/hls/live.m3u8";

    /**
     * Page p1 with 12 posts, newest first: a long title liked 1530 times, a live one, one not
     * hosted on fbcdn, then "Clip 3" to "Clip 11". The stand-in serves 10 a page.
     */
    private static final String TWELVE;
    private static final List<String> FIRST_PAGE = new ArrayList<>();

    static {
        List<String> posts = new ArrayList<>();
        posts.add(post("p1_0", "T".repeat(70), CDN + "0.mp4", 0,
                ", \"message\": \"Hello\", \"reactions\": [" + "\"LIKE\", ".repeat(1530) + "\"LOVE\"]"));
        posts.add(post("p1_1", "Live now", LIVE, 1, ""));
        posts.add(post("p1_2", "Elsewhere", "https://videohost.example/watch?v=2", 2, ""));
        FIRST_PAGE.addAll(List.of("T".repeat(64) + "...", "Live now"));
        for (int i = 3; i < 12; i++) {
            posts.add(post("p1_" + i, "Clip " + i, CDN + i + ".mp4", i, ""));
            if (i < 10) {
                FIRST_PAGE.add("Clip " + i);
            }
        }
        TWELVE = graph(page("p1", "One", "", posts.toArray(new String[0])));
    }

    private List<String> names() {
        return rowTexts(feed, R.id.tvName);
    }

    private List<String> bothPages() {
        List<String> all = new ArrayList<>(FIRST_PAGE);
        all.addAll(List.of("Clip 10", "Clip 11"));
        return all;
    }

    /**
     * A pull to refresh. The layout calls its listener when its spinner's view animation ends,
     * which the host never draws, so the listener is called here.
     */
    private void pullToRefresh() {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The feed, with the source filter and one ad row per batch. */
    @Test
    public void feedShowsVideoRowsLoadsMoreAtTheEndAndRefreshes() {
        start(DB, TWELVE);
        waitUntil(() -> feed.getAdapter() != null);
        List<View> rows = videoRows(); // the whole first page on screen: its end is reached
        assertEquals("T".repeat(64) + "...", text(rows.get(0), R.id.tvName));
        assertEquals("Hello", text(rows.get(0), R.id.tvMessage));
        assertEquals("3 days ago", text(rows.get(0), R.id.tvTimeAgo));
        assertEquals("1.5k ", text(rows.get(0), R.id.tvLikes));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.imvLive).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.imvLive).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.tvLikes).getVisibility());

        waitUntil(() -> names().size() == 11 && feed.getAdapter().getItemCount() == 11); // its ad row gone
        assertEquals(bothPages(), names());

        pullToRefresh();
        waitUntil(() -> names().size() == 9);
        assertEquals(FIRST_PAGE, names());
    }

    /** A high-limit page asks for 80 posts at a time: its 11 videos come in the first batch. */
    @Test
    public void highLimitPageLoadsItsPostsInOneBatch() {
        start(DB.replace("\"p1\"", "\"21785951839\""), TWELVE.replace("\"p1", "\"21785951839"));
        waitUntil(() -> feed.getAdapter() != null);
        assertTrue(feed.getAdapter().getItemCount() >= 11);
    }

    /** A failed load offers OK (retry the next page) and Exit. */
    @Test
    public void failedLoadOffersRetryAndExit() {
        start(DB, TWELVE);
        waitUntil(() -> feed.getAdapter() != null);
        server.stop();
        names(); // the next page is asked for, from no server
        waitUntil(() -> dialog(R.string.check_internet_connection) != null);
        serveGraph(TWELVE);
        press(R.string.check_internet_connection, BUTTON_POSITIVE);
        waitUntil(() -> names().size() == 11 && feed.getAdapter().getItemCount() == 11);
        assertEquals(bothPages(), names());

        EventBus.getDefault().post(new MessageEvent("nopage")); // the Graph API answers an error
        press(R.string.check_internet_connection, BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    /** When the first load fails: a refresh and a page choice ask again, OK loads the page chosen. */
    @Test
    public void failedFirstLoadIsRefreshedOrRetried() {
        start(DB, null);
        waitUntil(() -> dialog(R.string.check_internet_connection) != null);
        AlertDialog first = dialog(R.string.check_internet_connection);
        pullToRefresh();
        waitUntil(() -> dialog(R.string.check_internet_connection) != null && dialog(R.string.check_internet_connection) != first);
        AlertDialog second = dialog(R.string.check_internet_connection);
        EventBus.getDefault().post(new MessageEvent("p3"));
        waitUntil(() -> dialog(R.string.check_internet_connection) != null && dialog(R.string.check_internet_connection) != second);
        serveGraph(graph(page("p3", "Three", "", post("p3_1", "Three clip", CDN + "3", 0, ""))));
        press(R.string.check_internet_connection, BUTTON_POSITIVE);
        waitUntil(() -> names().equals(List.of("Three clip")));
    }

    /** The description box toggles the message, the row opens the player. */
    @Test
    public void rowTogglesItsMessageAndOpensThePlayer() {
        String message = "M".repeat(120);
        start(DB, graph(page("p1", "One", "",
                post("p1_1", "Clip", CDN + "1.mp4", 0, ", \"message\": \"" + message + "\", \"parent_id\": \"p0_5\""),
                post("p1_2", "Live", LIVE, 1, ""))));
        waitUntil(() -> feed.getAdapter() != null);
        List<View> rows = videoRows();
        ExpandableTextView text = rows.get(0).findViewById(R.id.tvMessage);
        ImageView arrow = rows.get(0).findViewById(R.id.imvToggle);
        View box = rows.get(0).findViewById(R.id.RL_ExpandableDescriptionBox);
        assertEquals(3, text.getMaxLines());
        box.performClick();
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        assertEquals(R.drawable.ic_expand_less_black_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        waitUntil(text::isExpanded);
        box.performClick();
        assertEquals(R.drawable.ic_expand_more_black_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        waitUntil(() -> !text.isExpanded() && text.getMaxLines() == 3);

        rows.get(0).findViewById(R.id.RL_item).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Clip", player.getStringExtra("title"));
        assertEquals(message, player.getStringExtra("description"));
        assertEquals("3 days ago", player.getStringExtra("timeAgo"));
        assertEquals(CDN + "1.mp4", player.getStringExtra("normalUrl"));
        assertEquals("p1_1", player.getStringExtra("videoId"));
        assertEquals("p0_5", player.getStringExtra("parentId"));
        assertFalse(player.hasExtra("isLive"));

        videoRows().get(1).findViewById(R.id.RL_item).performClick();
        player = shadowOf(activity).getNextStartedActivity();
        assertEquals(LIVE, player.getStringExtra("normalUrl"));
        assertTrue(player.getBooleanExtra("isLive", false));
        assertFalse(player.hasExtra("parentId"));
    }

    /** The feed's ad row is made, and goes when its ad fails to load, even after a refresh. */
    @Test
    public void adRowGoesWhenItsAdFails() {
        start(DB, graph(page("p1", "One", "", post("p1_1", "A", CDN + "a", 0, ""), post("p1_2", "B", CDN + "b", 1, ""))));
        Set<View> ads = new HashSet<>();
        feed.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            public void onChildViewAttachedToWindow(View row) {
                if (row.findViewById(R.id.feedAdView) != null && ads.add(row) && ads.size() == 1) {
                    // the list changes before the first ad's "no fill" arrives
                    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> pullToRefresh());
                }
            }

            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        waitUntil(() -> names().size() == 2 && feed.getAdapter().getItemCount() == 2);
        assertEquals(List.of("A", "B"), names());
        assertFalse(ads.isEmpty());
    }

    /**
     * paging.next in both orders: token first ("...&__paging_token=A1&access_token=...&until=99")
     * and until first ("...&until=98&__paging_token=B2"); each next page must be asked with them.
     * The last page's paging has no next.
     */
    @Test
    public void nextPageCursorsAreReadInEitherOrder() throws Exception {
        String next = "\"http://127.0.0.1/v2.8/p1/posts?limit=10";
        String from = ", \"from\": {\"picture\": {\"data\": {}}}, \"likes\": {\"summary\": {\"total_count\": 0}}";
        serveFixed(uri -> {
            String query = uri.getQuery();
            return !query.contains("__paging_token")
                    ? "{\"data\": [" + post("p1_1", "First", CDN, 0, from) + "], \"paging\": {\"next\": "
                        + next + "&__paging_token=A1&access_token=tok&until=99\"}}"
                    : query.endsWith("&__paging_token=A1&until=99")
                    ? "{\"data\": [" + post("p1_2", "Second", CDN, 1, from) + "], \"paging\": {\"next\": "
                        + next + "&access_token=tok&until=98&__paging_token=B2\"}}"
                    : query.endsWith("&__paging_token=B2&until=98")
                    ? "{\"data\": [" + post("p1_3", "Third", CDN, 2, from) + "], \"paging\": {\"previous\": " + next + "\"}}"
                    : "{\"data\": []}";
        });
        start(DB, null);
        waitUntil(() -> names().size() == 3);
        assertEquals(List.of("First", "Second", "Third"), names());
    }
}
