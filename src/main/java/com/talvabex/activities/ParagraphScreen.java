/*
 * Shows a paragraph whose id comes in the intent. It uses the text cached in AppPreferences under
 * PrefKeys.paragraphData plus the id, and fetches it from the paragraph URL only when nothing is
 * cached. A fetched reply with code 101 is cached under the same key and displayed, so later
 * visits skip the request.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.PrefKeys;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphScreen extends BaseActivity {
	
	private ProgressDialog progressDialog;

	private TextView mTxtPara;
	private int paragraphId;
	private String paragraphUrl;
	
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void initViews() {
		mTxtPara = (TextView) findViewById(R.id.mTxtPara);
		((TextView) findViewById(R.id.crossBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private  void showParagraph(String data){
		mTxtPara.setText(data);
	}
	private void loadParagraph(int requestedParagraphId){
		// paragraphUrl is kept so onDataLoaded can ignore replies for other URLs; the id fills the URL
		// template's format argument.
		paragraphUrl = String.format(session.getParagraphDataUrl(), requestedParagraphId);
		fetchUrl(paragraphUrl);
	}

	public void showProgress() {
		// Reuses a dialog that is already showing, so repeated calls do not stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paragraph_screen);
		session= new ApiUrls(this);
		initViews();
		paragraphId= getIntent().getIntExtra("intent_paragraph_id",0);
		// Id 0, the default when the extra is absent, leaves the text empty and sends no request.
		if(paragraphId!=0){
			String data = AppPreferences.getPreferenceString(this,PrefKeys.paragraphData+paragraphId);
			if(TextUtils.isEmpty(data)){
				loadParagraph(paragraphId);
			}else{
				showParagraph(data);
			}
		}
	}

	@Override
	public void onError(VolleyError error, String url) {

	}

	@Override
	public void showProgress(boolean show) {
		if(show){
			showProgress();
		}else{
			dismissProgress();
		}
	}

	@Override
	public void updatePermissionState(boolean isPermissionRequired, int permissionId) {

	}

	@Override
	public void onDataLoaded(String data, String apiUrl) {
		if(apiUrl.equalsIgnoreCase(paragraphUrl)){
			try {
				JSONObject jsonData = new JSONObject(data);
				// Any other code leaves the text unchanged and caches nothing.
				if (jsonData.optInt("successOrErrorCode") == 101) {
					String paragraphText = jsonData.optString("response");
					AppPreferences.savePreferenceString(this,PrefKeys.paragraphData+paragraphId,paragraphText);
					showParagraph(paragraphText);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
