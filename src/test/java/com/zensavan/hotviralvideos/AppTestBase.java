package com.zensavan.hotviralvideos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import graphapi.GraphApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Runs the app under Robolectric with both stand-ins serving the data a test gives: the Firebase
 * tree through the database's own calls, the Graph API through its server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GraphApiServer server;
    private HttpServer fixedServer;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Replaces the whole database tree with the given JSON. */
    protected static void seedDatabase(String json) {
        FirebaseDatabase.getInstance().getReference("/").removeValue();
        FirebaseDatabase.getInstance().getReference("/").setValue(new Gson().fromJson(json, Map.class));
    }

    /** The database value at the path, read with a listener of the test's own. */
    protected static Object readDatabase(String path) {
        List<DataSnapshot> got = new ArrayList<>();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference(path);
        ValueEventListener listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got.add(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil(() -> !got.isEmpty());
        reference.removeEventListener(listener);
        return got.get(0).getValue();
    }

    protected void serveGraph(String json) {
        server = GraphApiServer.start(json);
    }

    /**
     * Serves fixed answers on the stand-in's port in its place, for answers the stand-in never
     * gives: the body for each request's URI, or null for a 404.
     */
    protected void serveFixed(final Function<URI, String> bodies) throws IOException {
        fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), GraphApiServer.PORT), 0);
        fixedServer.createContext("/", exchange -> {
            String body = bodies.apply(exchange.getRequestURI());
            byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        fixedServer.start();
    }

    /**
     * Retrofit runs its callbacks on the main thread only where it sees Android's VM, which the
     * Robolectric host isn't: let it see one while it picks its platform, as on a phone.
     */
    @Before
    public void retrofitAsOnAndroid() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Each test is a new start of the app, but the database stand-in keeps its listeners for the
     * whole run: drop those that earlier tests' activities left.
     */
    @Before
    public void dropListenersOfEarlierTests() throws Exception {
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        ((List<?>) registrations.get(null)).clear();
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
        if (fixedServer != null) {
            fixedServer.stop(0);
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

    /** Measures and lays the view out 1080 px wide and the given height tall. */
    protected static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The text of each laid-out row's view with the given id, in order. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        layOut(list, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = ((ViewGroup) list.getChildAt(i)).findViewById(id);
            if (text instanceof TextView) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }
}
