/*
 * Lets the user pick up to 10 tags from a searchable server list and returns the chosen tags to
 * the caller. Search text is sent after a one-second delay, and onDataLoaded sorts responses by
 * URL: tag lists rebuild allTags, marking tags already in selectedTags, and an added tag ends the
 * screen. When a search finds nothing, the typed text is offered as a row the user can tap to add
 * it; the floating button opens a dialog for the same. The selected list arrives in the intent,
 * changes through toggleTag, and goes back on Done or after a tag is added.
 */
package com.talvabex.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;

import com.talvabex.R;
import com.talvabex.adapters.TagAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.customviews.MessageBanner;
import com.talvabex.model.SelectableItem;
import com.talvabex.network.ApiUrls;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSearch extends BaseActivity implements View.OnClickListener {
    /**
     * Values stored on each SelectableItem; 1 marks a selected tag and 0 an unselected one.
     */
    public static int SELECTED_TYPE = 1;
    public static int UNSELECTED_TYPE = 0;
    private ProgressDialog progressDialog;
    /**
     * True from onCreate or onResume until onStop; the progress dialog is only shown or dismissed
     * while it holds.
     */
    private boolean isActive;
    private ListView tagListView;
    private MessageBanner messageToast;
    private RelativeLayout userDefinedLayout;
    private TextView userTagText;
    private TagAdapter tagAdapter;
    private String searchText;
    private ApiUrls apiConfig;
    private String tagsConfigParam;
    /**
     * Set by the Add button and read by the dialog's dismiss listener, which is the step that
     * submits the keyword.
     */
    boolean keywordAdded = false;
    /**
     * Runs the delayed searches; onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Tags from the latest search response; the list rows and their click positions index into it.
     */
    private ArrayList<SelectableItem> allTags = new ArrayList<>();
    private ArrayList<SelectableItem> mergedTags = new ArrayList<>();
    /**
     * Comes from the intent extra and is returned under the same extra name as the result.
     */
    private ArrayList<SelectableItem> selectedTags;

    /**
     * Skips dismissal after onStop, when isActive is false.
     */
    private void dismissProgressIfActive() {
        if (progressDialog != null && progressDialog.isShowing() && isActive)
            progressDialog.dismiss();
    }

    /**
     * Only a non-empty search shows the typed text as an addable row, so the initial empty search
     * never shows it.
     */
    private void showUserTagInput() {
        if (!searchText.isEmpty()) {
            userDefinedLayout.setVisibility(View.VISIBLE);
            tagListView.setVisibility(View.GONE);
            userTagText = (TextView) findViewById(R.id.mTxtTagsUser);
            userTagText.setText("" + searchText);
        }
    }

    /**
     * A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
     */
    private void showProgressIfActive() {
        if ((progressDialog == null || !progressDialog.isShowing()) && isActive) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void showAddTagDialog() {
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through its Add or Cancel buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_data);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button addBtn = (Button) dialog.findViewById(R.id.btnAdd);
        EditText editText = (EditText) dialog.findViewById(R.id.txtAddHere);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sets an error and keeps the dialog open; non-empty text sets the flag
                // before dismissing so the listener submits it.
                if (!editText.getText().toString().isEmpty()) {
                    keywordAdded = true;
                    dialog.dismiss();
                } else editText.setError("Please Enter Something");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordAdded = false;
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (keywordAdded) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("addKeyword", editText.getText().toString());
                    params.put("uid", AppPreferences.getUid(TagSearch.this));
                    submitTag(params);
                    // Clearing the flag means a later dismissal does not submit the keyword again.
                    keywordAdded = false;
                }
            }
        });
        dialog.show();
    }

    /**
     * Updates the tag's mark, then rebuilds selectedTags from every tag marked selected in allTags
     * and selectedTags together. With 10 already selected, a select only shows a message, the tag
     * stays unselected and the rebuilt list is the same 10. The rebuilt order follows HashSet
     * iteration, not selection order.
     */
    private void toggleTag(SelectableItem tag, boolean selectAction) {
        int position;
        if (selectAction) {
            if (selectedTags.size() >= 10) {
                messageToast.show("You can't select more than 10", Toast.LENGTH_SHORT);
            } else tag.setSelectedItemType(SELECTED_TYPE);
        } else tag.setSelectedItemType(UNSELECTED_TYPE);
        tagAdapter.notifyDataSetChanged();
        mergedTags.clear();
        for (position = 0; position < selectedTags.size(); position++) {
            if (tag.getId() == selectedTags.get(position).getId()) {
                // selectedTags can hold its own object with the same id, still marked selected,
                // such as one from the intent; removing it by id keeps the rebuild from adding it
                // back. Only the first match is removed.
                if (!selectAction) selectedTags.remove(position);
                break;
            }
        }
        // Tags marked selected in allTags but not yet in selectedTags enter through this union,
        // which is how a newly selected tag is added.
        Set<SelectableItem> tagSet = new HashSet<>(allTags);
        tagSet.addAll(selectedTags);
        mergedTags = new ArrayList<>(tagSet);
        selectedTags.clear();
        for (position = 0; position < mergedTags.size(); position++) {
            if (mergedTags.get(position).getSelectedItemType() == SELECTED_TYPE) {
                selectedTags.add(mergedTags.get(position));
            }
        }
    }

    private void submitTag(Map<String, String> params) {
        postRequest(apiConfig.getAddRoleUrl(), params);
    }

    /**
     * An empty query is posted and a non-empty one is sent as a GET to the same URL, with the
     * search text and uid as parameters; the query is kept for showUserTagInput.
     */
    private void searchTags(String query) {
        searchText = query;
        HashMap<String, String> params = new HashMap<>();
        params.put("userSearch", query);
        params.put("uid", AppPreferences.getUid(TagSearch.this));
        if (query.isEmpty()) {
            postRequest(apiConfig.getUrl(tagsConfigParam), params);
        } else {
            getRequest(apiConfig.getUrl(tagsConfigParam), params);
        }

    }

    private void setupViews(String topHeaderText) {
        Button doneTagButton;
        Button addFloatingTagButton;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(topHeaderText);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tagListView = (ListView) findViewById(R.id.mLstTags);
        doneTagButton = (Button) findViewById(R.id.mBtnDone);
        addFloatingTagButton = (Button) findViewById(R.id.btnAddFloating);
        userDefinedLayout = (RelativeLayout) findViewById(R.id.rlUserDefined);
        tagListView.setAdapter(tagAdapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click reads allTags directly, which matches the adapter since it is built on
                // that list.
                SelectableItem currentTag = allTags.get(position);
                if (currentTag.getSelectedItemType() == UNSELECTED_TYPE)
                    toggleTag(currentTag, true);
                else if (currentTag.getSelectedItemType() == SELECTED_TYPE)
                    toggleTag(currentTag, false);
            }
        });
        // Sends the shown search text as a new keyword; a successful add returns the result from
        // onDataLoaded.
        userDefinedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String userText = userTagText.getText().toString();
                if (!userText.isEmpty()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("addKeyword", userText);
                    params.put("uid", AppPreferences.getUid(TagSearch.this));
                    submitTag(params);
                }
            }
        });
        // Done returns the current selection without calling the server.
        doneTagButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intent_after_selected_tags", selectedTags);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        addFloatingTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTagDialog();
            }
        });
    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    /**
     * Maps the show flag onto the helpers, which both do nothing once the activity is stopped.
     */
    @Override
    public void showProgress(boolean show) {
        if (show)
            showProgressIfActive();
        else
            dismissProgressIfActive();

    }

    @Override
    public void updatePermissionState(boolean allPermissionGranted, int requestCode) {

    }

    @Override
    public void onDataLoaded(String responseText, String url) {
        // The tags URL is checked before the add URL, so a response for it always takes this
        // branch.
        if (url.equalsIgnoreCase(apiConfig.getUrl(tagsConfigParam))) {
            // Cleared before parsing, so any response that fails below leaves no old results in
            // allTags.
            allTags.clear();
            if (!responseText.isEmpty()) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    if (response.optString("type").equalsIgnoreCase("OK")) {
                        JSONArray listOfTags = response.optJSONArray("payload");
                        // Each tag needs keyWord and id fields; optInt gives 0 for a missing id.
                        if (listOfTags.length() > 0) {
                            userDefinedLayout.setVisibility(View.GONE);
                            tagListView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < listOfTags.length(); i++) {
                                JSONObject tagJson = listOfTags.optJSONObject(i);
                                String tagName = tagJson.optString("keyWord");
                                int id = tagJson.optInt("id");
                                int selectedState = UNSELECTED_TYPE;
                                // Marks a tag selected when any tag in selectedTags has its id, so
                                // earlier choices survive a new search.
                                for (Iterator<SelectableItem> iterator = selectedTags.listIterator(); iterator.hasNext(); ) {
                                    SelectableItem selectedTag = iterator.next();
                                    if (selectedTag.getId() == id) {
                                        selectedState = SELECTED_TYPE;
                                    }
                                }
                                SelectableItem currentTag = new SelectableItem(tagName, selectedState, id);
                                allTags.add(currentTag);
                            }
                            // A new adapter is set on each successful search.
                            tagAdapter = new TagAdapter(this, allTags);
                            tagListView.setAdapter(tagAdapter);
                        } else {
                            // An empty payload, a type other than OK, a parse error and an empty
                            // response all lead to the addable search-text row.
                            showUserTagInput();
                        }
                    } else {
                        showUserTagInput();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showUserTagInput();
                }
            } else {
                showUserTagInput();
            }
        } else if (url.equalsIgnoreCase(apiConfig.getAddRoleUrl())) {
            if (!responseText.isEmpty()) {
                try {
                    JSONObject response = new JSONObject(responseText);
                    if (response.optString("type").equalsIgnoreCase("OK")) {
                        // A successful add returns a payload with name and id; the tag is added as
                        // selected.
                        JSONObject addedTag = response.optJSONObject("payload");
                        String tagStr = addedTag.optString("name");
                        int id = addedTag.optInt("id");
                        SelectableItem tagItem = new SelectableItem(tagStr, SELECTED_TYPE, id);
                        boolean isAlreadyExist = false;
                        for (SelectableItem selectedTag : selectedTags) {
                            if (selectedTag.getId() == id) {
                                isAlreadyExist = true;
                                break;
                            }
                        }
                        // The tag is not appended when an item with the same id is already
                        // selected, then the screen finishes with the selection.
                        if (!isAlreadyExist) selectedTags.add(tagItem);
                        Intent intent = new Intent();
                        intent.putExtra("intent_after_selected_tags", selectedTags);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        messageToast.show("Unable to add tag", Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    // Any exception, including a missing payload, gives the same failure message;
                    // an empty response shows nothing.
                    e.printStackTrace();
                    messageToast.show("Unable to add tag", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button id is handled; it finishes without a result.
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_selection);
        apiConfig = new ApiUrls(this);
        isActive = true;
        messageToast = new MessageBanner(this);
        tagsConfigParam = getIntent().getStringExtra("intent_tag_remote_config_param");
        // The intent extra is cast to a list of SelectableItem; toggleTag and onDataLoaded both
        // use it.
        selectedTags = (ArrayList<SelectableItem>) getIntent().getSerializableExtra("intent_already_selected_tags");
        String topHeaderText = getIntent().getStringExtra("intent_tags_selection_top_header");
        // An adapter on the still-empty allTags is set before the first response arrives.
        tagAdapter = new TagAdapter(this, allTags);
        setupViews(topHeaderText);
        // The initial empty query posts the request for the full tag list.
        searchTags(CommonUtils.EMPTY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem settingMenuItem = menu.findItem(R.id.action_settings);
        MenuItem skipMenuItem = menu.findItem(R.id.action_skip);
        skipMenuItem.setVisible(false);
        settingMenuItem.setVisible(false);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Each submit or text change posts its own search 1000 ms later, and earlier pending ones
        // are not removed. Typing a and then ab quickly runs searches for both about a second
        // later.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                Runnable delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        searchTags(query);
                    }
                };
                handler.postDelayed(delayedTask, 1000);
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                Runnable delayedTask = new Runnable() {
                    @Override
                    public void run() {
                        searchTags(query);
                    }
                };
                handler.postDelayed(delayedTask, 1000);
                return false;
            }
        });
        return true;
    }


    @Override
    protected void onDestroy() {
        // Removes pending delayed searches so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onStop() {
        // Marks the activity inactive so later progress changes are ignored.
        super.onStop();
        isActive = false;
    }
}
