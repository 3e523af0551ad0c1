package com.talvabex.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvabex.fragments.MyReportCardFragment;
import com.talvabex.fragments.MySkillInfoFragment;

/**
 * This adapter is used for the report tab bar namely tests and report card.
 */
public class ReportTabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Titles for the tabs in the correspond to the order of fragment to be added in adapter.
     */
    private String[] titles = {"TESTS", "REPORT CARD"};

    public ReportTabsAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new MySkillInfoFragment();
            case 1:
                return new MyReportCardFragment();
            default:
                return new MySkillInfoFragment();
        }
    }

    public Fragment getFragment(int i) {
        return fragments.get(i);
    }
}
