package com.zensavan.hotviralvideos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import graphapi.GraphApiServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric with both stand-ins serving the data a test gives: the Firebase
 * tree through the database's own calls, the Graph API through its server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GraphApiServer server;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Replaces the whole database tree with the given JSON. */
    @SuppressWarnings("unchecked")
    protected static void seedDatabase(String json) {
        FirebaseDatabase.getInstance().getReference("/").removeValue();
        FirebaseDatabase.getInstance().getReference("/").setValue(new Gson().fromJson(json, Map.class));
    }

    protected void serveGraph(String json) {
        server = GraphApiServer.start(json);
    }

    protected <C extends ActivityController<?>> C track(C controller) {
        controllers.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper, with the network threads going on, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of each laid-out row's view with the given id, in order. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = ((ViewGroup) list.getChildAt(i)).findViewById(id);
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }
}
