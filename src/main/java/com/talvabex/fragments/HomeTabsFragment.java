package com.talvabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvabex.R;
import com.talvabex.adapters.TabsPagerAdapter;

/**
 * Home tabs: the feed and the tests, opened on the page given by "intent_view_pager_page_no".
 */
public class HomeTabsFragment extends Fragment {

    private TabsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        viewPager = v.findViewById(R.id.vp_test);
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), getContext(), args);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = v.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
        viewPager.setCurrentItem(args.getInt("intent_view_pager_page_no", 0));
        return v;
    }

    // reloads the tests page after it changed elsewhere
    public void reloadSkillTests() {
        Fragment current = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (current instanceof MySkillInfoFragment) {
            ((MySkillInfoFragment) current).loadTests();
        }
    }
}
