/*
 * Static UI helpers: formatting of counts and relative times, timestamp parsing, a single shared
 * progress dialog, an error dialog with retry and exit buttons, and a ping-based connectivity
 * check. progressDialog is static state shared by every caller. showProgress replaces it, and
 * dismissProgress closes whichever dialog was created last, so App's database callbacks and
 * MainActivity act on the same dialog.
 */
package com.zensavan.hotviralvideos;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    private static AlertDialog progressDialog;

    /**
     * Always divides by 1000 and keeps one decimal, so 1234 gives "1.2" and 950 gives "0.9". The
     * default-locale format may use a comma as the separator.
     */
    public static String formatCount(float count) {
        return String.format("%.1f", count / 1000);
    }

    public static String timeAgo(Date date, Context context) {
        Date currentTime = new Date();
        // Integer division gives whole elapsed minutes. A date in the future gives a negative
        // value, which fails every range check and falls through to the final branch.
        long minutes = (currentTime.getTime() - date.getTime()) / 60000;
        long hours, days, months, years;
        String unit = "";

        if (0 <= minutes && minutes < 1) {
            return context.getResources().getString(R.string.just_now);
        } else if (1 <= minutes && minutes < 60) {
            unit = context.getResources().getString(R.string.minutes_ago);
            return minutes + " " + unit;
        } else if (60 <= minutes && minutes < 115) {
            return context.getResources().getString(R.string.about_1_hour);
        } else if (115 <= minutes && minutes < 1440) {
            // For example, 150 minutes gives 150 / 60 = 2 hours.
            hours = minutes / 60;
            unit = context.getResources().getString(R.string.hours_ago);
            return hours + " " + unit;
        } else if (1440 <= minutes && minutes < 2530) {
            return context.getResources().getString(R.string.one_day);
        } else if (2530 <= minutes && minutes < 43200) {
            // Days are 1440 minutes, so 3000 minutes gives 2.
            days = minutes / 1440;
            unit = context.getResources().getString(R.string.days_ago);
            return days + " " + unit;
        } else if (43200 <= minutes && minutes < 86400) {
            return context.getResources().getString(R.string.about_1_month);
        } else if (86400 <= minutes && minutes < 525600) {
            // A month counts as 30 days (43200 minutes), so 100000 minutes gives 2 months; a year
            // below is 365 days.
            months = minutes / 43200;
            unit = context.getResources().getString(R.string.months_ago);
            return months + " " + unit;
        } else {
            years = minutes / 525600;
            unit = context.getResources().getString(R.string.years_ago);
            return years + " " + unit;
        }
    }

    public static Date parseTimestamp(String timestamp) {
        long dst;
        Locale locale = Locale.getDefault();
        // The pattern has no zone, so parse reads the text in the default time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
        long timeInMill = 0;
        try {
            timeInMill = dateformat.parse(timestamp).getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // The zone's raw offset is added, and then the DST shift is added if DST is in force now
        // rather than at the timestamp. For a zone seven hours ahead of UTC, the result is seven
        // hours after the parsed instant. On a parse failure timeInMill stays 0, so the result is
        // the epoch plus that offset.
        long timeInLong = timeInMill + TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(new Date())) {
            dst = TimeZone.getDefault().getDSTSavings();
        } else {
            dst = 0;
        }
        return new Date(timeInLong + dst);
    }

    public static void showProgress(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.progress_loading, null);
        dialogBuilder.setView(layout);
        dialogBuilder.setCancelable(false);
        // Each call builds a new dialog and overwrites the reference, so dismissProgress can only
        // reach the newest one.
        progressDialog = dialogBuilder.create();
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void showErrorDialog(Context context, String errorMessage, DialogInterface.OnClickListener retryListener,
                                       DialogInterface.OnClickListener exitOkListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getResources().getString(R.string.error));
        // Not cancelable, so back or an outside tap does not close the dialog; one of the two
        // buttons must be pressed.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(errorMessage);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), retryListener);
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.exit_button), exitOkListener);
        AlertDialog mAlertDialog = dialogBuilder.create();
        mAlertDialog.show();
    }

    public static boolean isOnline() throws InterruptedException, IOException {
        Runtime runtime = Runtime.getRuntime();
        // Starts one ping to a fixed host as a child process and blocks the calling thread until
        // it exits; exit code 0 means a reply came back. It throws if the process cannot be
        // started.
        Process ipProcess = runtime.exec("ping -c 1 graph.facebook.com");
        int     exitValue = ipProcess.waitFor();
        ipProcess.destroy();

        return (exitValue == 0);
    }

    public static void dismissProgress() {
        // The null check covers a call made before any showProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
