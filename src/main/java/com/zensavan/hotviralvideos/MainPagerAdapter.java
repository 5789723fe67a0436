/*
 * Supplies the two main tabs to a ViewPager: position 0 is FeedFragment and position 1 is
 * PageFragment, with titles taken from label string resources. getCount fixes the positions at
 * two, so the pager never asks for another index and the default branches are not used by it.
 */
package com.zensavan.hotviralvideos;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zensavan.hotviralvideos.feed.FeedFragment;
import com.zensavan.hotviralvideos.feed.PageFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to look up the tab title strings.
     */
    private Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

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
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;

        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.label_videos);
                break;

            case 1:
                title = context.getResources().getString(R.string.label_history);
                break;

            default:
                title = super.getPageTitle(position);
                break;
        }

        return title;
    }
}
