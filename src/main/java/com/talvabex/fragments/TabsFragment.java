/*
 * Hosts a swipeable set of report tabs whose pages come from ReportTabsAdapter, with a TabLayout
 * kept in step with the ViewPager. While the first page is in view, it shows HomeActivity's
 * floating button and points it at the add-skills screen. It also lets the host switch tabs, or
 * refresh the skills page, after the view has been created.
 */
package com.talvabex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talvabex.R;
import com.talvabex.activities.AddSkills;
import com.talvabex.activities.HomeActivity;
import com.talvabex.adapters.ReportTabsAdapter;
import com.talvabex.config.AppUtils;

public class TabsFragment extends Fragment  {


    private ReportTabsAdapter pagerAdapter;

    private ViewPager viewPager ;

    public TabsFragment() {
    }

    /**
     * Pages are created with the child fragment manager, so they belong to this fragment rather
     * than to the activity.
     */
    private void setupViewPager(View v) {

        viewPager  = v.findViewById(R.id.vp_test);
        pagerAdapter = new ReportTabsAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback. ViewPager reports the left page while a swipe is
                // under way, so the button stays visible until page 1 settles.
                if (position == 0) {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).fab.setVisibility(View.VISIBLE);
                        ((HomeActivity) getActivity()).fab.setImageDrawable(getResources().getDrawable(R.mipmap.fab_add));
                        ((HomeActivity) getActivity()).fab.setOnClickListener(view -> {
                            openAddSkills();
                        });
                    }
                } else {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).fab.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onPageSelected(int state) {
            }
        });
    }


    /**
     * Passes the ids currently selected on the skills page so the add screen can show them.
     */
    private void openAddSkills(){
        if(getActivity() instanceof HomeActivity){
            Intent intent = new Intent(getActivity(), AddSkills.class);
            intent.putExtra("intent_selected_skills", MySkillInfoFragment.getSelectedSkillIds());
            // Started from the activity, so the result arrives in the activity's onActivityResult
            // rather than this fragment's.
            getActivity().startActivityForResult(intent, AppUtils.requestCode);
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.fragment_test, container, false);
        setupViewPager(v);
        return v;
    }

    /**
     * Requires onCreateView to have run, since viewPager is assigned there.
     */
    public void setCurrentTab(int currentTab) {
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Position 0 reloads the skills page only if it is the page in view. Position 1 re-selects tab
     * 1 only when it is already current.
     */
    public void handleTabEvent(int position) {
        Fragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (position == 0 && currentFragment instanceof MySkillInfoFragment) {
            ((MySkillInfoFragment) currentFragment).loadTests();
        } else if (position == 1 && viewPager.getCurrentItem() == 1) {
            setCurrentTab(1);
        }
    }
}
