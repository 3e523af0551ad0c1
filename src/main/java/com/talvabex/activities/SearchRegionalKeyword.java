/*
 * Lets the user pick a keyword from a list fetched from the session's Hindi keywords URL, and
 * filter the list by typing. onCreate shows a progress dialog, creates the lists and calls
 * fetchUrl, and the response then arrives in onDataLoaded. onDataLoaded fills allKeywords with the
 * full set and keywordList with the shown set, then attaches an adapter over keywordList. Each
 * text change rebuilds keywordList from allKeywords. Tapping a row stores the keyword in
 * AppPreferences, returns it with RESULT_OK and finishes. A failed fetch hides the list and shows
 * a network-issue message.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvabex.R;
import com.talvabex.adapters.RegionalKeywordAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.model.SearchKeyword;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchRegionalKeyword extends BaseActivity {
    /**
     * This is the adapter's backing list, so filtering clears and refills it in place and never
     * replaces it.
     */
    public ArrayList<SearchKeyword> keywordList;
    /**
     * The unfiltered keywords, kept so every search starts from the full set.
     */
    public ArrayList<SearchKeyword> allKeywords;
    /**
     * Receives every parsed keyword text, including those left out of the two lists.
     */
    private ArrayList<String> keywordNames;
    private RegionalKeywordAdapter keywordAdapter;
    private ProgressDialog progressDialog;
    /**
     * Created lazily by findCachedViewById.
     */
    private HashMap<Integer, View> viewCache;

    public final ArrayList<SearchKeyword> getKeywordList() {
        return this.keywordList;
    }

    public final ArrayList<SearchKeyword> getAllKeywords() {
        return this.allKeywords;
    }

    public final RegionalKeywordAdapter getKeywordAdapter() {
        return this.keywordAdapter;
    }

    @Override
    public void showProgress(boolean show) {
        // hide keeps the dialog object so show can reuse it later, while onPause dismisses it.
        if (show) {
            this.progressDialog.show();
        } else {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.hide();
            }
        }

    }

    @Override
    public void updatePermissionState(boolean isGranted, int type) {
    }

    @Override
    public void onDataLoaded(String response, String tag) {
        try {
            // The tag is matched as a substring, so any request tag containing the keywords URL is
            // handled here and all other tags are ignored.
            if (StringsKt.contains(tag, this.session.getHindiKeywordsUrl(), false)) {
                // Expects an array of single-key objects such as [{"12":"text"}]. Only the first
                // key of each object is read, and it must parse as an int.
                JSONArray mainJsonArray = new JSONArray(response);
                int length = mainJsonArray.length();

                for(int i = 0; i < length; ++i) {
                    JSONObject jsonObj = mainJsonArray.getJSONObject(i);
                    Iterator<String> keys = jsonObj.keys();
                    int keyId = Integer.parseInt(keys.next());
                    String keyText = jsonObj.getString(String.valueOf(keyId));
                    this.keywordNames.add(keyText);
                    SearchKeyword keyword = new SearchKeyword();
                    keyword.setKeyId(keyId);
                    keyword.setKeyword(keyText);
                    // keywords containing "?" are not listed
                    if (!StringsKt.contains(keyText, "?", false)) {
                        this.keywordList.add(keyword);
                        this.allKeywords.add(keyword);
                    }
                }

                // A new adapter is built on each response, over the same keywordList that the text
                // watcher filters.
                this.keywordAdapter = new RegionalKeywordAdapter(this, R.layout.mytextview, this.keywordList);
                ListView regionalKeywordList = (ListView)this.findCachedViewById(R.id.regionalKeywordList);
                regionalKeywordList.setAdapter(this.keywordAdapter);
            }
        } catch (Throwable thrown) {
            // Any parse failure, such as a JSONException or NumberFormatException, reaches the
            // caller of onDataLoaded unchanged.
            throw rethrow(thrown);
        }

    }

    @Override
    public void onError(VolleyError error, String url) {
        // The parameter holds the request tag, and it is tested with the same substring match as
        // in onDataLoaded.
        if (StringsKt.contains(url, this.session.getHindiKeywordsUrl(), false)) {
            ListView regionalKeywordList = (ListView)this.findCachedViewById(R.id.regionalKeywordList);
            regionalKeywordList.setVisibility(View.GONE);
            TextView networkIssueText = (TextView)this.findCachedViewById(R.id.networkIssueText);
            networkIssueText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_regional_keyword);
        // ProgressDialog.show creates and shows the dialog in one step, so it is visible before
        // the fetch starts.
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.please_wait));
        this.keywordList = new ArrayList<>();
        this.allKeywords = new ArrayList<>();
        this.keywordNames = new ArrayList<>();
        // The three lists must already exist here, because onDataLoaded adds to them.
        this.fetchUrl(this.session.getHindiKeywordsUrl());
        ((ListView)this.findCachedViewById(R.id.regionalKeywordList)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered keywordList, which matches the adapter's rows.
                SearchKeyword selectedKeyword = getKeywordList().get(position);
                Intent intent = new Intent();
                intent.putExtra("keyId", selectedKeyword.getKeyId());
                intent.putExtra("keyText", selectedKeyword.getKeyword());
                // The id is saved as a String in preferences but returned as an int extra "keyId".
                AppPreferences.setKeywordIdRegional(getApplicationContext(), String.valueOf(selectedKeyword.getKeyId()));
                setResult(RESULT_OK, intent);
                AppPreferences.setQueryString(getApplicationContext(), selectedKeyword.getKeyword());
                finish();
            }
        });
        ((AutoCompleteTextView)this.findCachedViewById(R.id.searchSkill)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Each keystroke rebuilds the list with a case-sensitive contains test. For
                // example, typing "ab" keeps only keywords that contain "ab", and empty text
                // matches everything, which restores the full list.
                getKeywordList().clear();
                int size = getAllKeywords().size();

                for(int i = 0; i < size; ++i) {
                    SearchKeyword candidate = getAllKeywords().get(i);
                    String keyword = candidate.getKeyword();
                    if (StringsKt.contains(keyword, text, false)) {
                        getKeywordList().add(candidate);
                    }
                }

                // The adapter stays null until the first response arrives. Typing before then
                // still filters keywordList, but nothing is redrawn.
                if (getKeywordAdapter() != null) {
                    getKeywordAdapter().notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void onPause() {
        // Dismissing on pause stops the dialog window from outliving the activity's window.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        super.onPause();
    }

    // Looks views up once and keeps them by id
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    // Rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the original throwable is thrown as-is. The
        // RuntimeException return type lets callers write "throw rethrow(x)" so the compiler sees
        // the branch end.
        throw (T) thrown;
    }
}
