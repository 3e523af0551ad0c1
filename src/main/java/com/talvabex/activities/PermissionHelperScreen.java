/*
 * Explains a runtime permission before it is requested, then returns the user's choice as the
 * activity result. The int extra "intent_run_time_permission_id" picks one of five message and
 * greeting pairs, and the greeting is filled with the stored user name. Ok returns RESULT_OK with
 * extra "value" set to "yes", Cancel returns RESULT_CANCELED, and both buttons finish the
 * activity. The back key is swallowed, so one of the two buttons must be pressed. The BaseActivity
 * callbacks for progress, network data, errors and permission state do nothing here.
 */
package com.talvabex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.config.CommonUtils;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

public class PermissionHelperScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_screen);
        TextView mTxtUserName = (TextView) findViewById(R.id.mTxtUserName);
        TextView mTxtMessage = (TextView) findViewById(R.id.mTxtMessage);
        String userName = AppPreferences.getName(PermissionHelperScreen.this);
        // A stored name equal to CommonUtils.ZERO counts as having no name, so that value never
        // appears in the greeting.
        if(userName.equals(CommonUtils.ZERO))
            userName = CommonUtils.EMPTY;
        String greetingText = CommonUtils.EMPTY;
        Intent intent = getIntent();
        // A missing extra yields 0. When no AppUtils type matches, the message keeps its layout
        // text and the greeting stays CommonUtils.EMPTY.
        int requestCode = intent.getIntExtra("intent_run_time_permission_id", 0);
        if (requestCode == AppUtils.typeFirst) {
            mTxtMessage.setText(getString(R.string.message_call));
            greetingText = String.format(getString(R.string.hi_user_name), userName);
        } else if (requestCode == AppUtils.typeSecond) {
            mTxtMessage.setText(getString(R.string.message_storage));
            // Only the second type uses the welcome template; every other type uses the hi
            // template with the same name argument.
            greetingText = String.format(getString(R.string.welcome_user_name), userName);
        } else if (requestCode == AppUtils.typeThird) {
            mTxtMessage.setText(getString(R.string.allow_camera_and_storage_permission));
            greetingText = String.format(getString(R.string.hi_user_name), userName);
        }else if (requestCode == AppUtils.typeFourth) {
            mTxtMessage.setText(getString(R.string.email_access_permission));
            greetingText = String.format(getString(R.string.hi_user_name), userName);
        }else if (requestCode == AppUtils.typeFifth) {
            mTxtMessage.setText(getString(R.string.email_write_permission));
            greetingText = String.format(getString(R.string.hi_user_name), userName);
        }

        mTxtUserName.setText( greetingText+"");
        // When the name is null or empty, the greeting row is hidden, so a template with a blank
        // name slot is never shown.
        if(TextUtils.isEmpty(userName))
            mTxtUserName.setVisibility(View.GONE);
        Button mBtnOk = (Button) findViewById(R.id.mBtnOk);
        Button mBtnCancel = (Button) findViewById(R.id.mBtnCancel);

        mBtnOk.setOnClickListener(view -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("value", "yes");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        });
        mBtnCancel.setOnClickListener(view -> {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        });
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


    /**
     * This override does not call super, so back neither finishes the activity nor sets a result.
     */
    @Override
    public void onBackPressed() {

    }
}
