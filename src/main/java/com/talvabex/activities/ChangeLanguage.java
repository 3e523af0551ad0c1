/*
 * Lets the user pick English or Hindi with two radio buttons and applies the choice when continue
 * is tapped. onCreate lets the window extend edge to edge, hides the action bar, binds the views
 * and preselects English. Each radio tap calls selectLanguage, which checks that button and
 * relabels continue. The continue tap reads the checked button, sets the resources' locale and
 * saved preferences, starts a background user-config sync when the stored locale is hi, and lets
 * AppHelper open the next screen.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.services.ServiceClassSendDataInBackgroundForStats;
import com.talvabex.util.AppHelper;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

public class ChangeLanguage extends BaseActivity implements View.OnClickListener {

    private AppHelper appHelper;
    private RadioButton rbEnglish, rbHindi;
    private Button btnContinue;

    private void startUserConfigSync() {
        // Asks the background stats service to fetch user config, flagged by the
        // intent_to_must_get_user_data_config extra.
        Intent intent = new Intent(ChangeLanguage.this, ServiceClassSendDataInBackgroundForStats.class);
        intent.putExtra("intent_to_must_get_user_data_config", Boolean.TRUE);
        startService(intent);
    }

    private void bindViews() {
        rbEnglish = (RadioButton) findViewById(R.id.rb_english);
        rbHindi = (RadioButton) findViewById(R.id.rb_hindi);
        btnContinue = (Button) findViewById(R.id.language_btn_continue);
        rbEnglish.setOnClickListener(this);
        rbHindi.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    private void applySelectedLanguage() {
        // English is the fallback when neither radio button is checked.
        String languageCode = AppUtils.Language.ENGLISH.getCode();
        if (rbEnglish.isChecked()) {
            languageCode = AppUtils.Language.ENGLISH.getCode();
        } else if (rbHindi.isChecked()) {
            languageCode = AppUtils.Language.HINDI.getCode();
        }
        LocaleHelper.setLocale(getBaseContext().getResources(), languageCode);
        AppPreferences.setLocale(this, languageCode);
        AppPreferences.setLocaleBoolean(this, true);
        // The sync decision reads the locale back from preferences and compares it with hi,
        // ignoring case, rather than using languageCode directly.
        String locale = AppPreferences.getLanguageOrDefault(this, "locale");
        if (locale.equalsIgnoreCase("hi")) {
            startUserConfigSync();
        }
        appHelper.openNextScreen(this);
    }

    private void selectLanguage(String languageCode) {
        AppUtils.Language language = AppUtils.Language.fromCode(languageCode);
        // Only ENGLISH and HINDI are handled; any other constant leaves the buttons unchanged.
        switch (language) {
            case ENGLISH:
                rbEnglish.setChecked(true);
                btnContinue.setText("Continue");
                break;
            case HINDI:
                rbHindi.setChecked(true);
                btnContinue.setText("\u0906\u0917\u0947 \u092c\u095c\u0947");
                break;
        }
    }

    @Override
    public void onError(VolleyError request, String url) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int permissionCode) {

    }

    @Override
    public void onDataLoaded(String data, String url) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_english:
                selectLanguage(AppUtils.Language.ENGLISH.getCode());
                break;
            case R.id.rb_hindi:
                selectLanguage(AppUtils.Language.HINDI.getCode());
                break;
            case R.id.language_btn_continue:
                applySelectedLanguage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets; it is set only from
        // KitKat up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_change_language);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        bindViews();
        appHelper = new AppHelper();
        // Preselecting English sets both the checked button and the continue label before any tap.
        selectLanguage(AppUtils.Language.ENGLISH.getCode());
    }
}
