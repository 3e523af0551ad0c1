/*
 * Asks the user for a rating and acts on the answer: the five-star button opens
 * FeedbackShareScreen and closes this screen, while the one-to-four-star button replaces the
 * rating buttons with a feedback box and a message. The send button passes non-empty text to
 * AppUtils.sendFeedbackEmail and closes the screen. No network request is made here, so the
 * network and permission callbacks are left empty.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;

import com.android.volley.VolleyError;

public class FeedbackScreen extends BaseActivity implements View.OnClickListener {
    private RelativeLayout feedbackBox;
    private LinearLayout buttonLayout;
    private TextView screenMessage;
    private EditText feedbackInput;

    private void sendFeedback() {
        String feedbackText = feedbackInput.getText().toString();
        // An empty box only shows a short toast and keeps the screen open; nothing is sent.
        if (TextUtils.isEmpty(feedbackText)) {
            Toast.makeText(this, "Please type your feedback", Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtils.sendFeedbackEmail(this, feedbackText);
        this.finish();
    }

    private void setupViews() {
        this.feedbackBox = (RelativeLayout) this.findViewById(R.id.mRlFeedbackBox);
        this.buttonLayout = (LinearLayout) this.findViewById(R.id.mLLBtn);
        this.feedbackInput = (EditText) this.findViewById(R.id.mEditFeedback);
        Button sendButton = (Button) this.findViewById(R.id.mBtnSend);
        Button fiveStarButton = (Button) this.findViewById(R.id.mBtn_5_star);
        Button lowRatingButton = (Button) this.findViewById(R.id.mBtn_1_4_star);
        this.screenMessage = (TextView) this.findViewById(R.id.mTxtScreenMessage);
        lowRatingButton.setOnClickListener(this);
        fiveStarButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    private void showLowRatingMessage() {
        // Shows the text box and hides both rating buttons, so the user cannot pick five stars
        // afterwards on this screen.
        this.feedbackBox.setVisibility(View.VISIBLE);
        this.buttonLayout.setVisibility(View.GONE);
        this.screenMessage.setText(this.getString(R.string.msg_if_one_to_four_star));
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mBtnSend:
                this.sendFeedback();
                break;
            case R.id.mBtn_1_4_star:
                this.showLowRatingMessage();
                break;
            case R.id.mBtn_5_star:
                // This screen closes after starting the next one, so pressing back from
                // FeedbackShareScreen does not return here.
                this.startActivity(new Intent(FeedbackScreen.this, FeedbackShareScreen.class));
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the window may extend past the screen bounds, so the layout can draw
        // under the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        this.setContentView(R.layout.feedback_screen);
        this.setupViews();
    }

    @Override
    public void onDataLoaded(String jsonResponse, String requestUrl) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean permissionGranted, int permissionType) {

    }
}
