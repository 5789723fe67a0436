/*
 * Main screen: hosts the tabbed ViewPager, starts the remote config fetch at creation and shows a
 * progress dialog while it runs. On the EventBus it handles InternetErrorEvent, from App's
 * timeout, by pinging and then offering retry or exit. It handles TabChangedEvent by selecting a
 * tab. Back presses use a two-second window: the first press shows a rate prompt, or a toast once
 * rating was chosen, and a second press inside the window leaves. isResumed gates the dialogs so
 * none are shown while paused.
 */
package com.zensavan.hotviralvideos.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zensavan.hotviralvideos.App;
import com.zensavan.hotviralvideos.AppUtils;
import com.zensavan.hotviralvideos.MainPagerAdapter;
import com.zensavan.hotviralvideos.R;
import com.zensavan.hotviralvideos.events.InternetErrorEvent;
import com.zensavan.hotviralvideos.events.TabChangedEvent;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    AlertDialog rateDialog;
    /**
     * True for two seconds after a first back press; a second press in that time finishes the
     * activity.
     */
    private boolean backPressed;

    /**
     * Set in onResume and cleared in onPause; the dialog code checks it.
     */
    private boolean isResumed = false;

    /**
     * Looks up the platform dimension by name and returns 0 when it is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    void setupTabs() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vpMain);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // A 2 dp indicator converted to pixels, for example 6 px at density 3.0.
        tabLayout.setSelectedTabIndicatorHeight((int) (2 * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#ffffff"));

        tabLayout.setupWithViewPager(viewPager);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // On API 20 and above, the tabs are pushed down by the status bar height.
            tabLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
        // Runs after the pager is set up; the config reaches subscribers later, asynchronously.
        loadData();
    }

    void loadData() {
        Log.e("MainActivity", "initdata...");
        ((App) getApplication()).fetchRemoteConfig();
    }

    @Override
    public void onBackPressed() {
        if (backPressed) {
            // The rate dialog is closed first so it is not left attached to a finishing activity.
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.dismiss();
            }
            super.onBackPressed();
            return;
        }
        backPressed = true;

        final SharedPreferences preferences = getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        // Defaults to true and becomes false only after "rate now" is pressed, so "later" keeps
        // the prompt for future exits.
        if (preferences.getBoolean("showRate", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.rate_message))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putBoolean("showRate", false).apply();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens this package's store listing through the market URI scheme.
                    intent.setData(Uri.parse("market://details?id=" + "com.zensavan.hotviralvideos"));

                    startActivity(intent);
                }
            })
            .setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Later" exits right away instead of waiting for a second back press.
                    MainActivity.super.onBackPressed();
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back inside the dialog closes it and exits; checking ACTION_UP makes this
                    // run once per key press rather than on both down and up.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                        MainActivity.super.onBackPressed();
                    }

                    return false;
                }
            });
            rateDialog = builder.create();
            // While paused, the dialog is built but not shown, yet the two-second window still
            // starts.
            if (rateDialog != null && isResumed) {
                rateDialog.show();
            }
        } else {
            Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
        }
        // Clears the flag after 2000 ms so that the next single press starts the sequence again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registered before setupTabs so events caused by the fetch that loadData starts are
        // received.
        EventBus.getDefault().register(this);
        setupTabs();

        AppUtils.showProgress(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onInternetConnectionErrorEvent(InternetErrorEvent event) {
        AppUtils.dismissProgress();
        try {
            // The dialog appears only when the ping fails; if the ping succeeds, nothing more
            // happens after the dismissal.
            if(!AppUtils.isOnline()) {
                if(!isResumed) {
                    return;
                }
                AppUtils.showErrorDialog(this, getResources().getString(R.string.check_internet_connection), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        if(isResumed) {
                            AppUtils.showProgress(MainActivity.this);
                        }
                        // Retrying calls fetchRemoteConfig again, which arms a new timeout and new
                        // listeners; progress is shown only while resumed.
                        loadData();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        finish();
                    }
                });
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Subscribe
    public void onTabChangedEvent(TabChangedEvent event) {
        //get the specific tab

        TabLayout.Tab currentTab = tabLayout.getTabAt(event.getTabIndex());

        if (currentTab != null) {
            currentTab.select();
        }
    }
}
