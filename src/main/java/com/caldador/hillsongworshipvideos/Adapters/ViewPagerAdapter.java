package com.caldador.hillsongworshipvideos.Adapters;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs each fragment with its tab title by index; addFragment keeps both lists the same length.
 */
public class ViewPagerAdapter extends p {
    private final List<g> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    public ViewPagerAdapter(l supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public g getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
    /**
     * Call before the pager reads the count; adding later has no effect until the adapter is
     * notified.
     */
    public void addFragment(g fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }


}
