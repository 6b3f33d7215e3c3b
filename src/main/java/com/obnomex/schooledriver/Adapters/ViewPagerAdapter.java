/*
 * Backs a ViewPager with fragments and titles added in order through addFragments. getItem and
 * getPageTitle both index the same list, so a page's fragment and its tab title always stay
 * paired.
 */
package com.obnomex.schooledriver.Adapters;

import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * List order is page order: index 0 is the first page.
     */
    private List<Pair<Fragment,String>> fragmentList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm, int behavior) {
        // The behavior flag is passed straight to FragmentPagerAdapter, where it controls which
        // fragments are resumed.
        super(fm,behavior);
    }

    /**
     * Empties the pages, so getCount returns 0. The pager needs notifyDataSetChanged before it
     * shows the change.
     */
    public void clearFrags(){fragmentList.clear();}

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position).first;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList.get(position).second;
    }

    /**
     * The title is the one getPageTitle returns for this page.
     */
    public void addFragments(Fragment frag, String title) {
        // Appended at the end, so the third call fills position 2.
        fragmentList.add(Pair.create(frag, title));
    }
}
