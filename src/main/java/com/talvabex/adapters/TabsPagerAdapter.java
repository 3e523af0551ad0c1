/*
 * Supplies two tabs to a ViewPager. Position 0 is a NotificationFragment built from the Bundle
 * given at construction, and position 1 is a MySkillInfoFragment. Live fragments are tracked by
 * position as the pager instantiates and destroys them, so callers can reach them through
 * getFragment. createTabView builds each tab's custom header from parallel title and subtitle
 * arrays.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvabex.R;
import com.talvabex.fragments.MySkillInfoFragment;
import com.talvabex.fragments.NotificationFragment;

/**
 * Pager adapter for the feed and tests tabs.
 */

public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Filled in instantiateItem and cleared in destroyItem. getFragment returns null for a
     * position that is not currently attached.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private String[] titles;
    private String[] subtitles;

    private Bundle args;

    private Context context;

    public TabsPagerAdapter(FragmentManager fm, Context context, Bundle args) {
        super(fm);

        this.context = context;


        // Both arrays are indexed by tab position and hold two entries each to match getCount.
        titles = new String[]{context.getString(R.string.left_drawer_feed), context.getString(R.string.tests)};
        subtitles = new String[]{"Q", context.getString(R.string.scholar_icon)};
        this.args = args;
    }

    @Override
    public int getCount() {
        // The count is fixed at 2 and must stay in step with the two arrays and getItem.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Any index other than 0 yields a MySkillInfoFragment; only the first tab receives args.
     */
    @Override
    public Fragment getItem(int i) {
        //Return Notification fragment on tab for feed and MySkill fragment on tab for tests
        if (i == 0)
            return NotificationFragment.newInstance(args);
        else
            return MySkillInfoFragment.newInstance();
    }

    public Fragment getFragment(int i) {
        return fragments.get(i);
    }

    /**
     * Inflated without a parent. A position outside 0 or 1 throws ArrayIndexOutOfBoundsException
     * on the arrays.
     */
    public View createTabView(int position) {
        // Inflate layout for a tab
        View rootView = LayoutInflater.from(context).inflate(R.layout.tab_custom_view, null);

        //Set title and subtitle text
        TextView name = rootView.findViewById(R.id.mTabTxt);
        TextView font = rootView.findViewById(R.id.mTabFont);
        font.setText(subtitles[position]);
        name.setText(titles[position]);
        return rootView;
    }
}
