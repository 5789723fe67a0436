/*
 * Checks two AppUtils formatters under Robolectric. timeAgo is given dates a set number of minutes
 * back and is compared against the app's own string resources. formatCount is compared against
 * thousands shown with one decimal.
 */
package com.zensavan.hotviralvideos;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private static String ago(long minutes) {
        Context context = RuntimeEnvironment.getApplication();
        // Half a minute past the whole minutes keeps the value clear of a bucket's edge.
        return AppUtils.timeAgo(new Date(System.currentTimeMillis() - minutes * 60000 - 30000), context);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void timeAgoPicksTheBucketOfTheElapsedMinutes() {
        assertEquals(text(R.string.just_now), ago(0));
        // Each count is the last whole minute before the next unit. For example, 1439 minutes plus
        // the half minute is 23 h 59.5 min, and the expected text is 23 hours, not 1 day.
        assertEquals("59 " + text(R.string.minutes_ago), ago(59));
        assertEquals(text(R.string.about_1_hour), ago(114));
        assertEquals("23 " + text(R.string.hours_ago), ago(1439));
        assertEquals(text(R.string.one_day), ago(2529));
        assertEquals("29 " + text(R.string.days_ago), ago(43199));
        assertEquals(text(R.string.about_1_month), ago(86399));
        assertEquals("12 " + text(R.string.months_ago), ago(525599));
        assertEquals("2 " + text(R.string.years_ago), ago(2 * 525600));
    }

    @Test
    public void formatCountGivesThousandsWithOneDecimal() {
        // The default locale is set to US so that the decimal separator is a dot. 1530 is expected
        // as 1.5 and 949 as 0.9.
        Locale.setDefault(Locale.US);
        assertEquals("1.5", AppUtils.formatCount(1530));
        assertEquals("0.9", AppUtils.formatCount(949));
    }
}
