package com.zensavan.hotviralvideos;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zensavan.hotviralvideos.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity on a test's data, for MainActivityTest and FeedTest. */
public abstract class MainScreen extends AppTestBase {

    /** Two language configs (yekppa: "tok" in Base64), their categories' page ids, /data at its size. */
    protected static final String DB = """
            {"configs": {
              "config-inter": {"name": "Inter", "pages_category": "categories/pages-inter", "default_page_id": "p1", "yekppa": "dG9r"},
              "config-th": {"name": "Thai", "pages_category": "categories/pages-th", "default_page_id": "p2", "yekppa": "dG9r"}},
             "categories": {"pages-inter": {"a": {"page_id": "p3"}, "b": {"page_id": "p1"}}, "pages-th": {"a": {"page_id": "p2"}}},
             "data": {"v1": "u", "v2": "u"}, "max-data-size": 2}""";
    protected static final String CDN = "https://v.fbcdn.net/";

    protected MainActivity activity;
    protected RecyclerView feed;

    /** Seeds the database, serves the Graph API data (unless null) and starts MainActivity. */
    protected void start(String db, String graph) {
        seedDatabase(db);
        if (graph != null) {
            serveGraph(graph);
        }
        activity = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        feed = (RecyclerView) activity.findViewById(R.id.rvFeed);
    }

    protected static String graph(String... pages) {
        return "{\"access_token\": \"tok\", \"pages\": [" + String.join(",", pages) + "]}";
    }

    protected static String page(String id, String name, String about, String... posts) {
        return "{\"id\": \"%s\", \"name\": \"%s\", \"about\": \"%s\", \"posts\": [%s]}".formatted(id, name, about, String.join(",", posts));
    }

    /** A post made 3 days, 2 hours and n minutes ago (so "3 days ago"); more: further fields. */
    protected static String post(String id, String name, String source, int n, String more) {
        String time = OffsetDateTime.now(ZoneOffset.UTC).minusMinutes(74 * 60 + n)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+0000'"));
        return "{\"id\": \"%s\", \"name\": \"%s\", \"source\": \"%s\", \"created_time\": \"%s\"%s}".formatted(id, name, source, time, more);
    }

    /** The feed's video rows (not its ad rows), laid out. */
    protected List<View> videoRows() {
        rowTexts(feed, R.id.tvName);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i).findViewById(R.id.RL_item) != null) {
                rows.add(feed.getChildAt(i));
            }
        }
        return rows;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The latest dialog if it is showing with the given message, else null. */
    protected static AlertDialog dialog(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        boolean shown = text != null && dialog.isShowing()
                && text.getText().toString().equals(RuntimeEnvironment.getApplication().getString(message));
        return shown ? (AlertDialog) dialog : null;
    }

    /** Taps the button (DialogInterface.BUTTON_...) of the dialog showing that message. */
    protected static void press(int message, int button) {
        waitUntil(() -> dialog(message) != null);
        dialog(message).getButton(button).performClick();
        waitUntil(() -> dialog(message) == null);
    }
}
