/*
 * Drives PlayerActivity under Robolectric with the same extras the feed sends. Each test calls
 * start, which seeds the database, serves the Graph JSON when one is given and waits for the
 * remote config. Only then does the test call open to build the activity. The tests inspect the
 * player view, its HD and Share buttons, and the comment list by walking the view tree with find.
 * They cover which url and MIME type play, the position kept across a stop, where the HD url comes
 * from and when it is stored, the share text, reaction totals, comment paging and reply expansion.
 */
package com.zensavan.hotviralvideos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.VideoPlayerView;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.firebase.database.FirebaseDatabase;
import com.zensavan.hotviralvideos.App;
import com.zensavan.hotviralvideos.AppTestBase;
import com.zensavan.hotviralvideos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The player screen as the feed opens it, on the stand-ins' data. */
public class PlayerActivityTest extends AppTestBase {

    /**
     * MP4 and M3U8 are the normalUrl values open passes for on-demand and live videos. STORED is
     * put in /data so HD comes from the database. HD4 is the HD url that graph() gives post 1_4.
     */
    private static final String MP4 = "http://127.0.0.1:1/v.mp4", M3U8 = "http://127.0.0.1:1/live.m3u8",
            STORED = "http://127.0.0.1:1/stored-hd.mp4", HD4 = "http://127.0.0.1:1/hd4.mp4";
    /** Config whose yekppa is Base64 of "tok"; %s: the /data entries. */
    private static final String DB = """
            {"configs":{"config-inter":{"default_page_id":"1","yekppa":"dG9r"}},"data":{%s}}""";
    /** Post 1_2 (%s: reactions, comments) and post 1_4, whose page shows an HD url, with a comment and reply by no named author. */
    private static final String GRAPH = """
            {"access_token":"tok","pages":[{"id":"1","name":"P","posts":[
            {"id":"1_2","source":"s","created_time":"2017-03-13T08:00:00+0000","reactions":[%s],"comments":[%s]},
            {"id":"1_4","source":"s","created_time":"2017-03-13T08:00:00+0000","hd_src":"%s","comments":[
            {"id":"n1","message":"mn1","created_time":"2017-03-13T10:00:00+0000","comments":[
            {"id":"n2","message":"mn2","created_time":"2017-03-13T10:01:00+0000"}]}]}]}]}""";

    /** A comment or reply named by its id, made at 10:minute. */
    private static String item(String id, int minute, String more) {
        // The id is used as both the author name and, after "m", the message, so rows can be read
        // back by id. For example, item("s1", 23, "") gives name s1, message ms1 and time 10:23.
        // The more string is appended raw inside the object.
        return """
                {"id":"%s","from":{"id":"u","name":"%s"},"message":"m%s","created_time":"2017-03-13T10:%02d:00+0000"%s}"""
                .formatted(id, id, id, minute, more);
    }

    /**
     * Gives n quoted copies joined by commas. reactions("WOW", 2) gives "WOW","WOW", and n of 0
     * gives an empty string.
     */
    private static String reactions(String type, int n) {
        return String.join(",", Collections.nCopies(n, "\"" + type + "\""));
    }

    /** c1 (2 likes, photo, replies r1-r3), c2 (nothing), c3 (reply s1), c4-c11; 999 LIKE, 1000 LOVE, 1234 WOW. */
    private static String graph() {
        // Comments c1 to c11 are made at minutes 1 to 11, so their order by time matches their
        // numbers. Only c1 and c3 get extra members.
        List<String> comments = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            comments.add(item("c" + i, i, i == 1 ? ",\"reactions\":[\"LIKE\",\"LIKE\"],\"photo\":\"http://127.0.0.1:1/p.png\",\"comments\":["
                    + item("r1", 20, "") + "," + item("r2", 21, "") + "," + item("r3", 22, "") + "]"
                    : i == 3 ? ",\"comments\":[" + item("s1", 23, "") + "]" : ""));
        }
        // The counts 999, 1000 and 1234 sit on both sides of 1000. The title row must show them as
        // 999, 1.0k and 1.2k.
        return GRAPH.formatted(reactions("LIKE", 999) + "," + reactions("LOVE", 1000) + "," + reactions("WOW", 1234),
                String.join(",", comments), HD4);
    }

    /** Seeds the database, serves the graph (if any) and lets App fetch the config. */
    private void start(String data, String graph) {
        seedDatabase(DB.formatted(data));
        // With null no graph is served. Tests that need no comments, or that answer requests
        // through serveFixed, pass null.
        if (graph != null) {
            serveGraph(graph);
        }
        App app = (App) RuntimeEnvironment.getApplication();
        app.fetchRemoteConfig();
        // Waits for a non-null config value, so every test opens the player only after the config
        // has arrived.
        waitUntil(() -> app.getConfigValue() != null);
    }

    /** Opens the player with the extras the feed gives. */
    private ActivityController<PlayerActivity> open(String videoId, String parentId, boolean live) {
        // parentId may be null. putExtra then stores a null string, which getStringExtra reads
        // back as null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("title", "Title").putExtra("description", "Desc").putExtra("timeAgo", "2 hours ago")
                .putExtra("normalUrl", live ? M3U8 : MP4).putExtra("videoId", videoId).putExtra("parentId", parentId);
        // isLive is added only for live videos. Otherwise it is left out, not set to false.
        if (live) {
            intent.putExtra("isLive", true);
        }
        // setup takes the activity through create, start and resume to visible, so the player and
        // the list exist when open returns.
        return track(Robolectric.buildActivity(PlayerActivity.class, intent)).setup();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first search that returns the first match in child order. When text is given, the
        // match is cast to TextView, so text suits only TextView types such as Button. A null view
        // gives null, because isInstance(null) is false.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return (T) view;
        }
        // The instanceof check is in the loop condition, so a leaf view skips the loop and the
        // method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static VideoPlayerView playerView(PlayerActivity a) {
        // The search also checks the myexoplayer view itself, so it works whether the player view
        // is that view or lies inside it.
        return find(a.findViewById(R.id.myexoplayer), VideoPlayerView.class, null);
    }

    private static Button hd(PlayerActivity a) {
        // The HD control is found by its label among the Buttons in the player view. Share is
        // found the same way.
        return find(playerView(a), Button.class, "HD");
    }

    private static MediaItem.PlaybackProperties playing(PlayerActivity a) {
        // Tests compare this item's uri and mimeType to see which url and format the activity
        // handed to ExoPlayer.
        return playerView(a).getPlayer().getCurrentMediaItem().playbackProperties;
    }

    private static RecyclerView comments(PlayerActivity a) {
        // In this list, position 0 is the title row, position 1 the ad row, and comments start at
        // position 2.
        return find(a.findViewById(R.id.root), RecyclerView.class, null);
    }

    private static View row(RecyclerView list, int position) {
        // The result of rowTexts is dropped; the call is made only for its effect on the list.
        // findViewHolderForAdapterPosition gives null for a position that has no bound row.
        rowTexts(list, R.id.tvProfileName);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the comments, laid out 400 px tall, down to the end and back, as rows are reused. */
    private static void scrollAwayAndBack(RecyclerView list) {
        // With a fixed 400 px height the rows no longer all fit, so the list can scroll and rows
        // go off screen to be reused.
        layOut(list, 400);
        // Direction 1 scrolls down to the end, then -1 scrolls back to the top, in 100 px steps
        // until no further scroll is possible.
        for (int direction : new int[] {1, -1}) {
            while (list.canScrollVertically(direction)) {
                list.scrollBy(0, 100 * direction);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** Whether the arrow's animation leaves it turned (rotate_up) rather than back (rotate_back). */
    private static boolean turned(View arrow) {
        // getAnimation returns whatever was last set on the arrow, so this reads the most recent
        // toggle.
        Animation animation = arrow.getAnimation();
        animation.setStartTime(0);
        Transformation end = new Transformation();
        // Samples at 10000 ms after a start time of 0, taken here as past the end. An arrow
        // rotated back to its start gives an identity matrix.
        animation.getTransformation(10000, end);
        return !end.getMatrix().isIdentity();
    }

    @Test
    public void playsUrlKeepsPositionAcrossPauseAndReleasesOnStop() {
        start("", null);
        ActivityController<PlayerActivity> controller = open("1_2", null, false);
        PlayerActivity a = controller.get();
        assertEquals(MP4, playing(a).uri.toString());
        // A non-live open passes no MIME type, and no ImageView, the live badge, is added to the
        // player area.
        assertNull(playing(a).mimeType);
        assertNull(find(a.findViewById(R.id.myexoplayer), ImageView.class, null));

        SimpleExoPlayer first = playerView(a).getPlayer();
        first.seekTo(5000);
        // The playback thread is captured before stop. Waiting for it to die shows that stop
        // released the player.
        Thread playback = first.getPlaybackLooper().getThread();
        controller.pause().stop();
        waitUntil(() -> !playback.isAlive());
        // The player is read again after restart because a new one is built. It must start at the
        // 5000 ms seek position, paused.
        controller.start().resume();
        assertEquals(5000, playerView(a).getPlayer().getCurrentPosition());
        assertFalse(playerView(a).getPlayer().getPlayWhenReady());

        RuntimeEnvironment.setQualifiers("+ldpi"); // density 0.75
        PlayerActivity live = open("1_2", null, true).get();
        assertEquals(M3U8, playing(live).uri.toString());
        // A live open sets the HLS MIME type explicitly and adds a badge made from
        // R.drawable.live.
        assertEquals(MimeTypes.APPLICATION_M3U8, playing(live).mimeType);
        ImageView badge = find(live.findViewById(R.id.myexoplayer), ImageView.class, null);
        assertEquals(R.drawable.live, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hdFromDatabaseOrScrapedFromParentPageAndStored() {
        // Video 1_2 has STORED in /data. Video 1_3 has no entry and parent 1_4, whose page yields
        // HD4, which is then written to /data/1_3. The HD button only turns visible once a url is
        // known.
        start("\"1_2\":\"" + STORED + "\"", graph());
        PlayerActivity a = open("1_2", null, false).get();
        waitUntil(() -> hd(a).getVisibility() == View.VISIBLE);
        hd(a).performClick();
        assertEquals(STORED, playing(a).uri.toString());

        PlayerActivity b = open("1_3", "1_4", false).get();
        waitUntil(() -> hd(b).getVisibility() == View.VISIBLE);
        assertEquals(HD4, readDatabase("/data/1_3"));
        hd(b).performClick();
        assertEquals(HD4, playing(b).uri.toString());
    }

    @Test
    public void shareOffersTheVideosWebUrl() {
        start("", null);
        PlayerActivity a = open("1_2", null, false).get();
        find(playerView(a), Button.class, "Share").performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The web url comes from videoId: 1_2 splits into page 1 and video 2.
        assertEquals("https://www.facebook.com/1/videos/2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Also the reaction rules: hidden at 0, exact below 1000, "1.0k" form from 1000. */
    @Test
    public void titleRowTogglesDescriptionAndShowsReactionTotals() {
        start("", graph());
        RecyclerView list = comments(open("1_2", null, false).get());
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View title = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Title", text(title, R.id.tvTitle));
        assertEquals("2 hours ago", text(title, R.id.tvTimeAgo));
        assertEquals("Desc", text(title, R.id.tvDescription));
        // Reactions arrive after the row is bound, so the test waits for the WOW text before it
        // reads the other counts.
        waitUntil(() -> text(title, R.id.tvWowCount).equals("1.2k"));
        assertEquals("999", text(title, R.id.tvLikeCount));
        assertEquals("1.0k", text(title, R.id.tvLoveCount));
        for (int id : new int[] {R.id.tvLikeCount, R.id.imvLike, R.id.tvLoveCount, R.id.imvLove, R.id.imvWow}) {
            assertEquals(View.VISIBLE, visibility(title, id));
        }
        // graph() gives no HAHA, SAD or ANGRY reactions, so a count of 0 hides both the text and
        // the icon.
        for (int id : new int[] {R.id.tvHaHaCount, R.id.imvHaHa, R.id.tvSadCount, R.id.imvSad, R.id.tvAngryCount, R.id.imvAngry}) {
            assertEquals(View.GONE, visibility(title, id));
        }

        ExpandableTextView description = title.findViewById(R.id.tvDescription);
        assertEquals(View.GONE, visibility(title, R.id.reactionView));
        // One click shows reactionView, turns imvToggle and expands the description. A second
        // click undoes all three.
        title.performClick();
        assertEquals(View.VISIBLE, visibility(title, R.id.reactionView));
        assertTrue(turned(title.findViewById(R.id.imvToggle)));
        waitUntil(description::isExpanded);
        title.performClick();
        assertEquals(View.GONE, visibility(title, R.id.reactionView));
        assertFalse(turned(title.findViewById(R.id.imvToggle)));
        waitUntil(() -> !description.isExpanded());
    }

    @Test
    public void commentsPageByCursorWithRowDetails() {
        start("", graph());
        RecyclerView list = comments(open("1_2", null, false).get());
        // 12 is the title row, the ad row and a first page of 10 comments. Scrolling to position
        // 11 asks for the next page by cursor, and c11 brings the count to 13.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("[c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11]", rowTexts(list, R.id.tvProfileName).toString());

        View c1 = row(list, 2);
        assertEquals("mc1", text(c1, R.id.tvComment));
        // The comments date from 2017, so their relative time reads in years.
        assertTrue(text(c1, R.id.tvCommentedTime).endsWith("years ago"));
        // c1 has two LIKE reactions and three replies, so the counts read 2 and 3.
        assertEquals("2", text(c1, R.id.tvLikesCount2));
        assertEquals("3", text(c1, R.id.tvCommentsCount2));
        assertEquals(View.VISIBLE, visibility(c1, R.id.imvAttachmentPhoto));
        View c2 = row(list, 3);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.feedAdView).getVisibility()); // no ad filled the banner
        for (int id : new int[] {R.id.tvLikesCount2, R.id.imvLike2, R.id.tvCommentsCount2, R.id.imvComment2, R.id.imvAttachmentPhoto}) {
            assertEquals(View.GONE, visibility(c2, id));
        }

        RecyclerView live = comments(open("1_2", null, true).get());
        waitUntil(() -> live.getAdapter().getItemCount() > 2);
        // In a live open, c11, the newest comment at 10:11, is listed first.
        assertEquals("c11", rowTexts(live, R.id.tvProfileName).get(0));

        RecyclerView unnamed = comments(open("1_4", null, false).get());
        // 1_4 has one top-level comment, n1, with no from member. It still binds, and its reply
        // mn2 shows as well.
        waitUntil(() -> unnamed.getAdapter().getItemCount() == 3);
        View n1 = row(unnamed, 2);
        assertEquals("mn1", text(n1, R.id.tvComment));
        assertEquals("[mn2]", rowTexts(n1.findViewById(R.id.rvReply), R.id.tvComment_Reply).toString());
    }

    @Test
    public void viewMoreLoadsTheCommentsNextReplies() {
        start("", graph());
        RecyclerView list = comments(open("1_2", null, false).get());
        waitUntil(() -> list.getAdapter().getItemCount() >= 12);
        View c1 = row(list, 2);
        View c3 = row(list, 4);
        RecyclerView replies = c1.findViewById(R.id.rvReply);
        // Each comment first shows only its first reply. c3 has just s1, so it has no link to view
        // more.
        assertEquals("[r1]", rowTexts(replies, R.id.tvProfileName_Reply).toString());
        assertEquals("[s1]", rowTexts(c3.findViewById(R.id.rvReply), R.id.tvProfileName_Reply).toString());
        assertEquals(View.GONE, visibility(c3, R.id.LL_ViewMoreReplies));

        View more = c1.findViewById(R.id.LL_ViewMoreReplies);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The click loads the rest of c1's replies, and then the link hides.
        waitUntil(() -> rowTexts(replies, R.id.tvProfileName_Reply).size() == 3);
        assertEquals("[r1, r2, r3]", rowTexts(replies, R.id.tvProfileName_Reply).toString());
        assertEquals(View.GONE, more.getVisibility());

        scrollAwayAndBack(list); // c1's row is used for comments with no replies, then c1 again
        // The reply rows of c1 must be rebuilt from all three replies, not from the first one
        // alone.
        assertEquals("[r1, r2, r3]", rowTexts(row(list, 2).findViewById(R.id.rvReply), R.id.tvProfileName_Reply).toString());
    }

    /** hd_src scraping: unquoted form, null, an error status, and no page fetch when /data holds the url. */
    @Test
    public void hdSrcScrapingRules() throws Exception {
        // A concurrent set, because the server may record request paths off the test thread.
        Set<String> asked = ConcurrentHashMap.newKeySet();
        // Page 6 holds an unquoted hd_src with escaped slashes, and page 7 holds hd_src null. Any
        // other path gets null from the map.
        Map<String, String> pages = Map.of(
                "/5/videos/6", "<script>v={hd_src:\"http:\\/\\/127.0.0.1:1\\/u.mp4\",sd_src:\"s\"}</script>",
                "/5/videos/7", "<script>v={hd_src:null,sd_src:\"s\"}</script>");
        serveFixed(uri -> {
            asked.add(uri.getPath());
            return pages.get(uri.getPath());
        });
        // 5_8 already has STORED in /data. The final check that /5/videos/8 was never asked shows
        // that a stored url skips the page fetch.
        start("\"5_8\":\"" + STORED + "\"", null);
        PlayerActivity stored = open("5_8", null, false).get();
        waitUntil(() -> hd(stored).getVisibility() == View.VISIBLE);
        PlayerActivity none = open("5_7", null, false).get();
        // Waits on the fetch rather than on the button, because no HD button appears for 5_7 or
        // 5_9.
        waitUntil(() -> asked.contains("/5/videos/7"));
        PlayerActivity missing = open("5_9", null, false).get(); // answered 404
        waitUntil(() -> asked.contains("/5/videos/9"));
        PlayerActivity unquoted = open("5_6", null, false).get();
        waitUntil(() -> hd(unquoted).getVisibility() == View.VISIBLE);
        // The escaped slashes from page 6 are stored as a plain url.
        assertEquals("http://127.0.0.1:1/u.mp4", readDatabase("/data/5_6"));
        assertEquals(View.GONE, hd(none).getVisibility());
        assertEquals(View.GONE, hd(missing).getVisibility());
        // A null hd_src writes nothing to /data.
        assertNull(readDatabase("/data/5_7"));
        assertFalse(asked.contains("/5/videos/8"));
    }
}
