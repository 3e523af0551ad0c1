/*
 * Read-only profile screen. onCreate opens an InterestedActionsDb and then calls populateProfile
 * once. populateProfile fills text views from AppPreferences, a count from that database, the
 * installed version name and the user id. Nothing here edits or saves data, and the action bar up
 * arrow simply finishes the activity. The network and permission callbacks required by
 * BaseActivity are empty.
 */
package com.talvabex.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.database.InterestedActionsDb;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

public class ProfileActivity extends BaseActivity {
    /**
     * Assigned in onCreate before populateProfile runs, because populateProfile reads
     * countPendingActions from it.
     */
    InterestedActionsDb appliedCountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        appliedCountHelper= new InterestedActionsDb(this);
        populateProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in populateProfile. super is still called
        // afterwards, so the base class can handle the item as well.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void onDataLoaded(String response, String tag) {

    }


    @Override
    public void onError(VolleyError request, String tag) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int type) {

    }

    private void populateProfile() {
        androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle("PERSONAL DETAILS");
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        TextView nameText = (TextView) findViewById(R.id.tv_edit_name_actual);
        TextView emailText = (TextView) findViewById(R.id.tv_edit_email_actual);
        TextView contactText = (TextView) findViewById(R.id.tv_edit_contact_actual);
        TextView educationText = (TextView) findViewById(R.id.tv_edit_education_actual);
        TextView skillText = (TextView) findViewById(R.id.tv_edit_skills_actual);
        TextView appliedCount = (TextView) findViewById(R.id.tv_applied_count);
        // Concatenating with an empty string turns the count into text before it is set.
        appliedCount.setText(""+ appliedCountHelper.countPendingActions());
        nameText.setText(AppPreferences.getName(this));
        emailText.setText(AppPreferences.getEmail(this));
        contactText.setText(AppPreferences.getPhone(this));
        educationText.setText(AppPreferences.getUserQualificationName(this));
        skillText.setText(AppPreferences.getQueryString(this));

        // ScrollingMovementMethod lets a long skills string scroll inside the view's own bounds
        // instead of being cut off.
        skillText.setMovementMethod(new ScrollingMovementMethod());
        TextView tv_app_version = (TextView) findViewById(R.id.tv_version);
        TextView tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        try {
            // Reads this app's own versionName and prefixes it with "V", so "2.3" is shown as
            // "V2.3". If the lookup fails, the exception is only printed and the view keeps its
            // layout text.
            tv_app_version.setText("V"+this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tv_user_id.setText(AppPreferences.getUid(this));
    }
}
