/*
 * Sets up the ad SDK, the shared database handle, the HTTP user agent and language-dependent
 * database paths when the process starts. fetchRemoteConfig then reads the config node once, turns
 * its children into a string map and posts it as a ConfigEvent on the EventBus. A 10-second
 * handler timeout posts InternetErrorEvent if no answer or cancellation arrives first. The same
 * call counts the children of /data and clears that node when the count exceeds /max-data-size.
 * onCreate must have run before fetchRemoteConfig, since configPath and database are assigned
 * there.
 */
package com.zensavan.hotviralvideos;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.zensavan.hotviralvideos.events.ConfigEvent;
import com.zensavan.hotviralvideos.events.InternetErrorEvent;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class App extends Application {

    /**
     * Assigned in onCreate and read by buildUpstreamFactory, so HTTP sources built before onCreate
     * would get null.
     */
    protected String userAgent;
    private FirebaseDatabase database;
    /**
     * Chosen in onCreate: a device language of "th" selects the Thai nodes, and every other
     * language selects the international ones.
     */
    public String pagesPath;
    public String language;
    /**
     * Holds one entry of the last fetched config map; it stays null until setConfig runs, or when
     * that key is absent.
     */
    public String configValue;
    private String configPath;

    // Reports a connection error when the config has not arrived in time.
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new InternetErrorEvent());
        }
    };

    /**
     * Wraps the HTTP factory in DefaultDataSourceFactory so the player can also open non-HTTP URIs
     * such as local files; the same meter is given to both layers.
     */
    public DataSource.Factory buildCacheDataSourceFactory(DefaultBandwidthMeter listener) {
        return new DefaultDataSourceFactory(this, listener,
                buildUpstreamFactory(listener));
    }

    public String getPagesPath() {
        return pagesPath;
    }

    /**
     * Runs once per fetch; the map may be empty or partial if the node had no children or the copy
     * loop stopped early.
     */
    public void setConfig(Map<String, String> config) {
        configValue = config.get("yekppa");

        // String.valueOf turns a missing entry into the text "null" for the log.
        Log.e("App", String.valueOf(config.get("default_page_id")));
        Log.e("App", config.toString());
        Log.d("App", "setconfig...");
        EventBus.getDefault().post(new ConfigEvent(config));
    }

    public HttpDataSource.Factory buildUpstreamFactory(DefaultBandwidthMeter listener) {
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    /**
     * Created during field initialisation of the Application, so it is bound to the main looper
     * and timeoutRunnable runs on the main thread.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * The timeout is armed before the listeners are registered, so a read that never answers still
     * ends in an error event; each call arms another timeout and adds new listeners.
     */
    public void fetchRemoteConfig() {
        timeoutHandler.postDelayed(timeoutRunnable, 10 * 1000);

        database.getReference(configPath).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, String> configData = new HashMap<>();
                // The timeout is cancelled as soon as any data arrives, even if the copy below
                // then fails.
                timeoutHandler.removeCallbacks(timeoutRunnable);

                try {
                    // The cast throws for any non-string child, such as a number. The catch ends
                    // the loop but keeps the entries already copied, so children a="x", b=5, c="y"
                    // give the map {a=x}.
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        configData.put(snap.getKey(), (String) snap.getValue());
                    }
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                }

                setConfig(configData);
                // Removing the listener after the first callback makes this a one-time read of the
                // current value.
                database.getReference(configPath).removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read also cancels the timeout, so no InternetErrorEvent follows; the
                // error is only logged and no ConfigEvent is posted.
                AppUtils.dismissProgress();
                timeoutHandler.removeCallbacks(timeoutRunnable);
                Log.e("App", "database error: " + error.getMessage());
            }
        });

        database.getReference("/data").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Boxed and final so the nested listener can capture it.
                final Long dataSize = dataSnapshot.getChildrenCount();

                Log.e("App", "size: "+dataSize);

                database.getReference("/max-data-size").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // A missing limit gives null, and unboxing it throws; a non-number
                            // throws ClassCastException. Both are caught and leave /data as it is.
                            // With 120 children and a limit of 100, the whole node is removed, not
                            // just 20 entries.
                            if(dataSize > (Long) dataSnapshot.getValue()) {
                                database.getReference("/data").removeValue();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                            e.printStackTrace();
                        }

                        database.getReference("/max-data-size").removeEventListener(this);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        AppUtils.dismissProgress();
                        // This cancels the shared config timeout as well.
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        Log.e("App", "database error: " + error.getMessage());
                    }
                });
                // The outer listener removes itself right after starting the inner read, so each
                // fetch runs this size check once.
                database.getReference("/data").removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                AppUtils.dismissProgress();
                timeoutHandler.removeCallbacks(timeoutRunnable);
                Log.e("App", "database error: " + error.getMessage());
            }
        });
    }

    public String getConfigValue() {
        return configValue;
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));

        database = FirebaseDatabase.getInstance();
        // The agent string is built by ExoPlayer's Util from the given name and the app's package
        // information.
        userAgent = Util.getUserAgent(this, "HotVideos");
        language = Locale.getDefault().getLanguage();

        // The language is matched case-insensitively, so both "th" and "TH" select the Thai paths.
        if(language.equalsIgnoreCase("th")) {
            configPath = "configs/config-th";
            pagesPath = "categories/pages-th";
        } else {
            configPath = "configs/config-inter";
            pagesPath = "categories/pages-inter";
        }
    }
}
