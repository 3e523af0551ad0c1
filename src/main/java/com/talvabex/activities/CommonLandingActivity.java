/*
 * Shows a landing screen with a paged banner and a vertical list of cards, where each card either
 * continues into this app or opens a related app. Both adapters report clicks to this activity
 * through OnItemClickListener. onItemClick maps the position to a package name, and openApp
 * launches that package or falls back to a store listing when it is not installed. Opening the
 * screen also records in AppPreferences that the user completed the profile.
 */
package com.talvabex.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talvabex.R;
import com.talvabex.adapters.BannerPagerAdapter;
import com.talvabex.adapters.HomeCardAdapter;
import com.talvabex.adapters.OnItemClickListener;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import me.relex.circleindicator.CircleIndicator;

public class CommonLandingActivity extends BaseActivity implements OnItemClickListener {

    private void setupViews() {
        ViewPager viewPager = findViewById(R.id.vp_banner_pager);
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(this, this);
        viewPager.setAdapter(bannerPagerAdapter);

        CircleIndicator indicator = findViewById(R.id.indicator);
        // Attached after the pager has its adapter, so the indicator can follow its pages.
        indicator.setViewPager(viewPager);

        RecyclerView recyclerView = findViewById(R.id.rv_card);
        HomeCardAdapter cardAdapter = new HomeCardAdapter(this, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setAdapter(cardAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        Toast.makeText(this, "Choose to continue to this app or view our other apps", Toast.LENGTH_LONG).show();
    }

    /**
     * Launches the installed app when the package manager has a launch intent for it. Otherwise it
     * opens the store's market: URI for the package. If no activity can handle that URI, it builds
     * a web store page intent and starts that instead.
     */
    private void openApp(String packageName) {
        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (LaunchIntent == null) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent gotoPlayStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
            gotoPlayStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(gotoPlayStoreIntent);
                return;
            } catch (android.content.ActivityNotFoundException anfe) {
                // No market app installed, fall back to the web store page
                LaunchIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            }
        }
        startActivity(LaunchIntent);
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void showProgress(boolean status) {

    }

    @Override
    public void updatePermissionState(boolean grantStatus, int requestCode) {

    }

    @Override
    public void onDataLoaded(String response, String url) {

    }

    @Override
    public void onItemClick(int position) {
        String packageName;
        switch (position) {
            case 0:
                finish();
                break;
            case 1:
                packageName = AppUtils.videoResumePackage;
                openApp(packageName);
                break;
            case 2:
                packageName = AppUtils.freeResumePackage;
                openApp(packageName);
                break;
            case 3:
                packageName = AppUtils.hiringAppPackage;
                openApp(packageName);
                break;
                default:
                    break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_landing);

        setupViews();
        // Set on every creation, after the views are built.
        AppPreferences.setUserCompletedProfile(this, true);
    }
}
