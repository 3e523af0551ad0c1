/*
 * Shows the content items of one sub-skill category and opens the tapped item in
 * SkillMapWebContent. onCreate requires the category id extra, sets the title from the category
 * name, attaches the adapter and then requests the category's content URL through the BaseActivity
 * fetchUrl call. The reply arrives in onDataLoaded, which recognizes it by rebuilding the same
 * URL. It then parses the reply's "objects" array into the shared contents list and refreshes the
 * adapter.
 */
package com.talvabex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.talvabex.R;
import com.talvabex.adapters.ContentAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.AppUtils;
import com.talvabex.error.AppError;
import com.talvabex.model.Content;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentList extends BaseActivity {

    private static final String TAG = ContentList.class.getSimpleName();

    private ContentAdapter contentAdapter;

    /**
     * Shared by reference with the adapter and the click listener, so a row position indexes this
     * list directly.
     */
    private List<Content> contents = new ArrayList<>();

    private int subSkillCategoryId;

    private void fetchContents() {
        // Formats the session's content list template with the category id. onDataLoaded must
        // build the identical string to recognize the reply.
        String subSkillContentUrl = String.format(session.getContentListUrl(), subSkillCategoryId);
        fetchUrl(subSkillContentUrl);
    }

    private void setupList() {
        ListView mLstContent = (ListView) findViewById(R.id.mLstContent);
        mLstContent.setAdapter(contentAdapter);
        mLstContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                Intent intent = new Intent(ContentList.this, SkillMapWebContent.class);
                // Passes the item's body, id and title for the web content screen to render.
                intent.putExtra("intent_sub_skill_content", contents.get(position).getContent());
                intent.putExtra("intent_sub_skill_content_id", contents.get(position).getId());
                intent.putExtra("intent_sub_skill_content_title", contents.get(position).getTitle());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onError(final VolleyError error, final String url) {

    }

    @Override
    public void showProgress(final boolean show) {

    }

    @Override
    public void updatePermissionState(boolean status, int permissionCode) {

    }

    @Override
    public void onDataLoaded(final String response, final String url) {
        // Ignores responses for any other URL, comparing case-insensitively.
        if (url.equalsIgnoreCase(String.format(session.getContentListUrl(), subSkillCategoryId))) {
            try {
                JSONObject rootObj = new JSONObject(response);
                JSONArray objects = rootObj.getJSONArray("objects");
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject object = objects.optJSONObject(i);
                    // Uses optional getters, so a missing field becomes an empty string, or 0 for
                    // id, instead of failing the whole response.
                    String content = object.optString("content");
                    String imageUrl = object.optString("image_url");
                    String title = object.optString("title");
                    int id = object.optInt("id");

                    Content contentItem = new Content(title, imageUrl, content, id);
                    contents.add(contentItem);
                }
            } catch (JSONException e) {
                // A malformed reply is logged. Items parsed before the error stay in the list, and
                // the adapter is still refreshed.
                Log.e(TAG, "Error in JSON " + e.getMessage());
            }
            contentAdapter.setContents(contents);
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_list);
        // Without the category id there is nothing to request, so the screen fails fast with
        // AppError.
        if (!getIntent().hasExtra("intent_sub_skill_category_id")) {
            throw new AppError("Please send sub skill-Id in IntentHelper.INTENT_SUB_SKILL_CATEGORY_ID key and as a integer.");
        }

        // Because the extra's presence was checked above, the default applies only when the extra
        // is not stored as an int.
        subSkillCategoryId = getIntent().getIntExtra("intent_sub_skill_category_id", AppUtils
                .nullErrorCode);

        String subSkillName = getIntent().getStringExtra("intent_sub_skill_category_name");
        contentAdapter = new ContentAdapter(this, contents);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(subSkillName);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The list is wired before the request starts, so rows appear as soon as the data is
        // parsed.
        setupList();
        fetchContents();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
