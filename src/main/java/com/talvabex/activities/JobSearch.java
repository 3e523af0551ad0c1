/*
 * Lets the user pick search keywords as selectable tags and hands the choice back to the screen
 * that opened it. Typed or submitted text schedules a keyword-suggestion request one second later,
 * and the response is merged with the terms already saved in preferences into the ordered
 * searchTerms set, which is drawn as tags with selected ones first. Toggling or deleting a tag
 * updates its SearchResult and saves the selected terms as a comma-joined query string at once.
 * Suggestions for the empty query are cached in preferences and used when there is no response or
 * no connection. Continue returns either that saved query as an extra or just RESULT_OK.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.talvabex.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.data.FormState;
import com.talvabex.database.PrefetchDbHelper;
import com.talvabex.model.SearchResult;
import com.talvabex.network.ApiService;
import com.talvabex.util.AppPreferences;
import com.talvabex.widget.TagCloudLinkView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class JobSearch extends BaseActivity {

    private AutoCompleteTextView searchText;
    /**
     * Runs the delayed suggestion requests; onDestroy clears everything still queued on it.
     */
    private Handler handler = new Handler();
    private TextView backButton, refreshButton;
    private Button continueButton;
    private ProgressBar progressBar;
    private LinearLayout refreshLayout;

    private TagCloudLinkView tagCloud;
    /**
     * A LinkedHashSet, so tags keep the order in which terms were added: saved terms, then the
     * typed text, then suggestions. Whether equal terms collapse depends on SearchResult equality.
     */
    private Set<SearchResult> searchTerms;
    /**
     * The FormState views of searchTerms, each linked back to its SearchResult through
     * setSelection, so toggling a tag changes the term that is saved.
     */
    private List<FormState> tagItems = new ArrayList<>();

    @Override
    public void onError(VolleyError errorResponse, String errorMessage) {

    }

    private void continueWithSearch() {

        // Callers that pass "search_screen_open" get the saved query back as an extra; any other
        // caller just gets RESULT_OK and reads preferences itself.
        if (getIntent() != null && getIntent().hasExtra("search_screen_open")) {
            finishWithQuery();
        } else {
            finishWithSelectedTags();
        }
    }

    private void applyButtonTypeface() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "walkin_font.ttf");

        continueButton.setTypeface(typeface);
    }

    /**
     * Saves again from searchTerms before finishing, so the stored query matches the current
     * selection.
     */
    private void finishWithSelectedTags() {
        saveSelectedTags();
        Intent intent = new Intent();
        new PrefetchDbHelper(JobSearch.this).clearDetails();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the query from preferences without saving again; setTagSelected already saves it on
     * every toggle.
     */
    private void finishWithQuery() {
        String query = AppPreferences.getQueryString(getApplicationContext());
        Intent intent = new Intent();
        new PrefetchDbHelper(JobSearch.this).clearDetails();
        intent.putExtra("query", query);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Only selected terms are joined with CommonUtils.COMMA, in set order: selected "java" and
     * "android" give "java,android"; with none selected an empty string is stored.
     */
    private void saveSelectedTags() {
        String tags = CommonUtils.EMPTY;
        for (SearchResult searchResult : searchTerms) {
            if (searchResult.isSelected()) {
                if (tags.isEmpty())
                    tags = searchResult.getSearchResult();
                else {
                    tags = tags + CommonUtils.COMMA + searchResult.getSearchResult();
                }
            }
        }
        AppPreferences.setQueryString(getApplicationContext(), tags);
    }

    /**
     * Every restored term starts selected, since it came from the saved query. Always replaces the
     * set with a new LinkedHashSet, even when nothing is saved.
     */
    private void restoreSearchTerms() {
        searchTerms = new LinkedHashSet<>();
        String restoredSearchTerm = AppPreferences.getQueryString(getApplicationContext());
        if (!TextUtils.isEmpty(restoredSearchTerm)) {
            if (restoredSearchTerm.contains(CommonUtils.COMMA)) {
                String[] searchTermChunks = splitValues(restoredSearchTerm);
                for (String chunk : searchTermChunks) {
                    SearchResult newTerm = new SearchResult(chunk, true);
                    searchTerms.add(newTerm);
                }
            } else {
                //add single search term
                SearchResult newTerm = new SearchResult(restoredSearchTerm, true);
                searchTerms.add(newTerm);
            }
        }
    }

    /**
     * Rebuilds every tag from searchTerms; selected terms get value "#FFFFFF" with hint "#AC0432",
     * unselected ones "#009688" with hint "#FFFFFF", the same pairs updateTagView uses.
     */
    private void refreshTagCloud() {
        tagCloud.getTags().clear();
        tagItems.clear();
        tagCloud.setVisibility(View.VISIBLE);
        ArrayList<SearchResult> searchResults = new ArrayList<>(searchTerms);
        for (SearchResult term : searchResults) {
            String value = term.isSelected() ? "#FFFFFF" : "#009688";
            String hintValue = "#FFFFFF";
            if (term.isSelected()) {
                hintValue = "#AC0432";
            }
            FormState tag = new FormState(1, term.getSearchResult(), value, hintValue, term.isSelected());
            tag.setSelection(term);
            tagItems.add(tag);
        }

        // Collections.sort is stable, so selected tags move to the front and each group keeps its
        // set order.
        Collections.sort(tagItems, new SelectedFirstComparator());

        tagCloud.setTags(tagItems);
        tagCloud.drawTags();
    }

    private void setTagSelected(FormState tag, boolean isSelected) {
        String searchTerm = tag.getName();
        // A blank term shows a toast and changes nothing, so its selection and the saved query
        // stay as they were.
        if (searchTerm == null || searchTerm.trim().length() == 0) {
            Toast.makeText(JobSearch.this, "Empty Search String", Toast.LENGTH_LONG).show();
            return;
        }

        // The SearchResult is updated before saving, because saveSelectedTags reads selection from
        // searchTerms, not from the tags.
        tag.getSelection().setIsSelected(isSelected);
        tag.setEnabled(isSelected);
        saveSelectedTags();
        updateTagView(isSelected, tag);
    }

    /**
     * Restyles one tag in place and re-sorts the whole list, so a newly selected tag moves into
     * the selected group at the front.
     */
    private void updateTagView(boolean isSelected, FormState tag) {
        String value = isSelected ? "#FFFFFF" : "#009688";
        String hintValue = isSelected ? "#AC0432" : "#FFFFFF";
        tag.setHint(hintValue);
        tag.setValue(value);
        tag.setEnabled(isSelected);

        Collections.sort(tagItems, new SelectedFirstComparator());

        tagCloud.setTags(tagItems);
        tagCloud.drawTags();
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * With shouldUpdateTagCloud false the request only refreshes the empty-query cache and leaves
     * the views alone, apart from the progress bar.
     */
    public void fetchKeywordSuggestions(final String query, final boolean shouldUpdateTagCloud) {

        ApiService apiService = new ApiService(this, new ApiService.ApiServiceCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(String response) {

                hideProgress();

                if (!TextUtils.isEmpty(response)) {
                    // Only the empty-query response is cached; responses for typed text are shown
                    // but not stored.
                    if (query.isEmpty()) AppPreferences.setSearchResultForEmptyQuery(JobSearch.this,response);
                    //search participated to show results
                    if (shouldUpdateTagCloud) {
                        try {
                            tagCloud.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            loadTagsFromJson(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //no search result to display
                    if (shouldUpdateTagCloud) {
                        // For a non-empty query this stays empty, so JSONArray parsing fails
                        // inside loadTagsFromJson and only the saved and typed terms are drawn.
                        String cachedResponse = CommonUtils.EMPTY;
                        if (query.isEmpty())
                            cachedResponse = AppPreferences.getSearchResultForEmptyQuery(JobSearch.this);
                        try {
                            tagCloud.setVisibility(View.VISIBLE);
                            loadTagsFromJson(cachedResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideProgress();
                if (shouldUpdateTagCloud) {
                    // Only connection and timeout errors can fall back to the cache, and only for
                    // the empty query with a cache present. Any other case shows the refresh
                    // layout instead of the tags.
                    if (e instanceof NoConnectionError || e instanceof TimeoutError) {
                        //no search result to display
                        String cachedResponse = AppPreferences.getSearchResultForEmptyQuery(JobSearch.this);
                        if (query.isEmpty() && !cachedResponse.isEmpty()) {
                            refreshLayout.setVisibility(View.GONE);
                            tagCloud.setVisibility(View.VISIBLE);
                            try {
                                loadTagsFromJson(cachedResponse);
                            } catch (Exception ex) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    refreshLayout.setVisibility(View.VISIBLE);
                    tagCloud.setVisibility(View.GONE);
                }
            }
        });

        // Suggestions come from the session's keyword URL; the result arrives through the callback
        // above.
        apiService.search(session.getKeywordSuggestionUrl(), query);
    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void updatePermissionState(boolean isGranted, int requestCode) {

    }

    @Override
    public void onDataLoaded(String data, String url) {

    }

    public void setContinueVisible(boolean isVisble) {
        // Showing sets the view visible before scaling it up to full size. Hiding starts the
        // scale-down and sets the view GONE right away.
        if (isVisble) {
            continueButton.setVisibility(View.VISIBLE);
            //Scale Up Animation
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(continueButton);
            viewPropertyAnimatorCompat.scaleX(1.0f);
            viewPropertyAnimatorCompat.scaleY(1.0f);
            viewPropertyAnimatorCompat.start();

        } else {
            //Scale down animation
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(continueButton);
            viewPropertyAnimatorCompat.scaleX(0.0f);
            viewPropertyAnimatorCompat.scaleY(0.0f);
            viewPropertyAnimatorCompat.start();
            continueButton.setVisibility(View.GONE);
        }
    }

    public void loadTagsFromJson(String result) {
        // The set is rebuilt from scratch: first the saved terms as selected, then the typed text,
        // then each suggestion, all unselected. With saved "java,android", typed "kot" and
        // ["kotlin"], the order is java, android, kot, kotlin.
        searchTerms.clear();
        restoreSearchTerms();
        final String selectedSearchTerm = searchText.getText().toString();
        if (!TextUtils.isEmpty(selectedSearchTerm)) {
            SearchResult newTerm = new SearchResult(selectedSearchTerm, false);
            searchTerms.add(newTerm);
        }

        // If result is not a JSON array, such as an empty string, the exception is caught and only
        // the saved and typed terms are shown.
        try {
            JSONArray suggestions = new JSONArray(result);
            for (int i = 0; i < suggestions.length(); i++) {
                SearchResult newTerm = new SearchResult(suggestions.getString(i), false);
                searchTerms.add(newTerm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshTagCloud();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Closes this screen only when result 111 carries "intent_name_screen_completed" set to
        // false; an absent extra or true keeps it open.
        if (requestCode == 111
                && resultCode == RESULT_OK) {

            if (data != null) {
                if (data.hasExtra("intent_name_screen_completed"))
                    if (data.getBooleanExtra("intent_name_screen_completed", false) == false)
                        finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkinsearch);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchText = findViewById(R.id.searchText);
        backButton = findViewById(R.id.backBtn);
        refreshButton = findViewById(R.id.txtRefresh);
        refreshLayout = findViewById(R.id.llRefresh);
        tagCloud = findViewById(R.id.tagsLayout);
        progressBar = findViewById(R.id.progressBar);
        continueButton = findViewById(R.id.btnContinueFloating);
        // Tapping a tag toggles it, using the enabled flag as its current selection state, and
        // always shows the continue button.
        tagCloud.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {
            @Override
            public void onTagSelected(FormState tag, int viewId) {

                if (tag.isEnabled()) {
                    setTagSelected(tag, false);
                } else {
                    setTagSelected(tag, true);
                }

                setContinueVisible(true);
            }
        });

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // Every text change queues its own fetch one second later for the text at that moment;
        // earlier queued fetches are not removed, so each one still runs.
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start,
                                      int before, final int count) {

                final String query = text.toString();

                Runnable searchCallback = new Runnable() {

                    @Override
                    public void run() {
                        fetchKeywordSuggestions(query, true);

                    }
                };

                // handler holds the queued fetch until it runs or onDestroy removes it.
                handler.postDelayed(searchCallback, 1000);
            }

        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchKeywordSuggestions(searchText.getText().toString(), true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueWithSearch();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action finishes with the current selection instead of
                // starting a new fetch.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    continueWithSearch();
                    return true;
                }
                return false;
            }
        });
        tagCloud.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(FormState tag, int viewId) {

                // Deleting a tag only deselects it; the term stays in searchTerms until the next
                // reload.
                setTagSelected(tag, false);
                setContinueVisible(true);
            }
        });

        // Done here so searchTerms is non-null before onResume can call loadTagsFromJson.
        restoreSearchTerms();

        applyButtonTypeface();
        final String selectedQuery = AppPreferences.getQueryString(getApplicationContext());
        // The continue button starts hidden only when no query has been saved yet.
        if (TextUtils.isEmpty(selectedQuery)) {
            setContinueVisible(false);

        } else {
            setContinueVisible(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        MenuItem menuSettings = menu.findItem(R.id.action_settings);
        // The settings item is hidden on this screen.
        menuSettings.setVisible(false);
        SearchView searchView =
                (SearchView) searchMenuItem.getActionView();
        // Both listeners return false, so SearchView keeps its default handling while a fetch is
        // queued one second later.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(final String newText) {

                Runnable searchCallback = new Runnable() {

                    @Override
                    public void run() {
                        fetchKeywordSuggestions(newText, true);

                    }
                };

                handler.postDelayed(searchCallback, 1000);

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Runnable searchCallback = new Runnable() {

                    @Override
                    public void run() {
                        fetchKeywordSuggestions(query, true);
                    }
                };
                handler.postDelayed(searchCallback, 1000);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {

        // Removes every queued delayed fetch so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        hideProgress();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item; only the home item closes the screen.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The tutorial opens once, since the flag is set before it starts.
        if (!AppPreferences.getSearchStatus(this)) {
            AppPreferences.setSearchStatus(this, true);
            startActivity(new Intent(this, SearchTutorialFirst.class));
        }

        // Suggestions load here only while the search box is empty, so coming back to typed text
        // keeps the tags already shown.
        if (searchText.getText().toString().isEmpty()) {
            final String response = AppPreferences.getSearchResultForEmptyQuery(this);
            // With no cache it fetches and draws; with a cache it draws the cached tags at once
            // and then refreshes the cache quietly.
            if (response.isEmpty())
                fetchKeywordSuggestions(CommonUtils.EMPTY, true);
            else {
                try {
                    tagCloud.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    loadTagsFromJson(response);
                    //refresh the cached results without redrawing the tags
                    fetchKeywordSuggestions(CommonUtils.EMPTY, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Orders enabled (selected) tags before the rest and treats tags with the same state as equal,
     * so a stable sort keeps each group's order.
     */
    class SelectedFirstComparator implements Comparator<FormState> {

        @Override
        public int compare(FormState o1, FormState o2) {
            if (o1.isEnabled() == o2.isEnabled()) {
                return 0;
            }
            return o1.isEnabled() ? -1 : 1;
        }
    }
}
