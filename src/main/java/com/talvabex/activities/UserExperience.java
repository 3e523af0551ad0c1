/*
 * Shows a fixed list of experience options from a string-array resource and hands the tapped one
 * back to the activity that started it. Picking an item sets an OK result carrying the text and
 * closes the screen. The Up button closes it without setting a result.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvabex.base.BaseActivity;

import com.android.volley.VolleyError;

public class UserExperience extends BaseActivity {
    private ListView expList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talvabex.R.layout.walkinexp);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if(ab!=null) {
            ab.setTitle(com.talvabex.R.string.experience);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        String[] experienceOptions =getResources().getStringArray(com.talvabex.R.array.walkin_exp) ;
        expList = (ListView) findViewById(com.talvabex.R.id.explist);
        // With only a layout id, ArrayAdapter binds each string to that layout's root, so
        // walkintext must be a single TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getApplicationContext(),com.talvabex.R.layout.walkintext, experienceOptions );
        expList.setAdapter(adapter);
        setupExperienceClick();
    }
    // Returns the tapped experience entry to the caller under the "exp" extra
    private void setupExperienceClick(){
        expList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Strings, so toString yields the same text the row displays.
                String experience = parent.getItemAtPosition(position).toString();
                Intent intent=new Intent();
                intent.putExtra("exp", experience);
                // The result must be set before finish() so the caller receives RESULT_OK with the
                // extra.
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

    }
    /**
     * These BaseActivity callbacks are left empty because nothing on this screen triggers them.
     */
    @Override
    public void showProgress(boolean isVisible) {

    }
    @Override
    public void onError(VolleyError api, String msg) {

    }
    @Override
    public void onDataLoaded(String data, String url) {

    }
    @Override
    public void updatePermissionState(boolean permission, int requestCode) {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving via Up sets no result, so the caller gets RESULT_CANCELED.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        // Every item is reported as handled, including ones other than Up.
        return true;
    }


}
