package com.zensavan.hotviralvideos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zensavan.hotviralvideos.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start (README): runs the app as the phone would, with Robolectric as the phone. It creates
 * App and the launcher MainActivity with both stand-ins on the sample data, or on the files named
 * by -Dgraph.data and -Dfirebase.data, lets the config, the feed and the pages load, prints what
 * the screen shows and saves it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        seedDatabase(read("firebase.data", "stubs/data/firebase-sample.json"));
        serveGraph(read("graph.data", "stubs/data/graph-sample.json"));

        MainActivity activity = track(Robolectric.buildActivity(MainActivity.class)).setup().visible().get();
        final RecyclerView feed = (RecyclerView) activity.findViewById(R.id.rvFeed);
        final RecyclerView pages = (RecyclerView) activity.findViewById(R.id.rvPage);
        waitUntil(() -> feed.getAdapter() != null && pages.getAdapter() != null);

        View decor = activity.getWindow().getDecorView();
        decor.requestLayout();
        waitUntil(() -> !decor.isLayoutRequested()); // drawn at the screen's own layout, before rowTexts
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab: " + tabs.getTabAt(i).getText());
        }
        for (String title : rowTexts(feed, R.id.tvName)) {
            System.out.println("feed row: " + title);
        }
        for (String name : rowTexts(pages, R.id.tvPageName)) {
            System.out.println("page: " + name);
        }
    }

    private static String read(String property, String fallback) throws Exception {
        return new String(Files.readAllBytes(new File(System.getProperty(property, fallback)).toPath()), "UTF-8");
    }
}
