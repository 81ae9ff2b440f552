/*
 * Pages through a caller-supplied list of fragments in order and gives each page a tab title from
 * a parallel title list.
 */
package com.torvofen.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTitlePagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;
    List<String> titles;

    public FragmentTitlePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The index wraps by the title count, e.g. 4 pages with 2 titles give page 3 the title at
        // index 1; the title list must not be empty.
        return titles.get(position % titles.size());
    }

}
