/*
 * Drives EndlessScrollListener through a LinearLayoutManager whose item count and last visible
 * position come from the test's fields. Each scrollTo call sets those two numbers and fires one
 * downward scroll. onLoadMore only records the page numbers it gets, and the assertions compare
 * that list.
 */
package com.zensavan.hotviralvideos;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    private int count;
    private int last;
    private final List<Integer> pages = new ArrayList<>();

    private void scrollTo(int itemCount, int lastVisible, EndlessScrollListener listener) {
        count = itemCount;
        last = lastVisible;
        // The RecyclerView argument is null and dy is 1, so the listener learns the counts only
        // from the overridden layout manager.
        listener.onScrolled(null, 0, 1);
    }

    @Test
    public void loadsOncePerGrowthWithinTheThresholdAndRestartsAfterAReset() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return count;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return last;
            }
        };
        EndlessScrollListener listener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };

        // With 20 items, a last visible position of 18 loads nothing. Position 19 loads page 1,
        // and scrolling to 19 again adds nothing until the item count grows.
        scrollTo(20, 18, listener);
        assertEquals(Arrays.asList(), pages);
        scrollTo(20, 19, listener);
        scrollTo(20, 19, listener);
        assertEquals(Arrays.asList(1), pages);
        // Once the count has grown to 30, reaching item 29 asks for page 2.
        scrollTo(30, 29, listener);
        assertEquals(Arrays.asList(1, 2), pages);
        // An emptied list starts again from the first page.
        scrollTo(0, 0, listener);
        scrollTo(10, 9, listener);
        assertEquals(Arrays.asList(1, 2, 1), pages);
    }
}
