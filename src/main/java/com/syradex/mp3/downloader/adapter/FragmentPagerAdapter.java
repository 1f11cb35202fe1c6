/*
 * Serves fragments and tab titles from two lists that addAll and addTitles fill. One position
 * indexes both lists, so they must be added in the same order.
 */
package com.syradex.mp3.downloader.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a list of fragments, titled by a list of the same order.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addAll(List<Fragment> fragments) {
        mFragments.addAll(fragments);
    }

    public void addTitles(List<String> titles) {
        mTitles.addAll(titles);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * The position must fall inside the titles list too. Fewer titles than fragments throws
     * IndexOutOfBoundsException for the untitled pages.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
