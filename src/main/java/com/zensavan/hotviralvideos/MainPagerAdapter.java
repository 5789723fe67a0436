package com.zensavan.hotviralvideos;

import android.content.Context;
import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.u;

import com.zensavan.hotviralvideos.feed.FeedFragment;
import com.zensavan.hotviralvideos.feed.PageFragment;

/**
 * Two pages: position 0 is FeedFragment and position 1 is PageFragment.
 */
public class MainPagerAdapter extends u {

    private Context context;

    public MainPagerAdapter(q fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Positions other than 0 and 1 return null. Keep these cases in step with the titles below.
     */
    @Override
    public l a(int position) {
        l fragment = null;

        switch (position) {
            case 0:
                fragment = FeedFragment.newInstance();
                break;

            case 1:
                fragment = PageFragment.newInstance();
                break;

            default:
                break;
        }

        return fragment;
    }

    @Override
    public int b() {
        return 2;
    }

    @Override
    public CharSequence c(int position) {
        CharSequence title;

        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.label_videos);
                break;

            case 1:
                title = context.getResources().getString(R.string.label_history);
                break;

            // Positions other than 0 and 1 fall back to the superclass title.
            default:
                title = super.c(position);
                break;
        }

        return title;
    }
}
