/*
 * Lists the device's phone contacts so the user can pick some and send them an SMS invite through
 * the server, and also posts the account emails to a user-registration endpoint until a success
 * reply is recorded. onCreate leads to checkContactsPermission, which either builds the screen in
 * initViews at once or asks for READ_CONTACTS. A granted result also runs initViews and then the
 * email post. initViews loads the contacts list that row clicks, the select-all box and the search
 * filter all read and mark. The send button then collects every contact whose selected flag is
 * set. The SMS post goes through ApiClient and is answered in onSuccess or onFailure, while the
 * email post uses postRequest and its reply is read in onDataLoaded.
 */
package com.talvabex.activities;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvabex.R;
import com.talvabex.adapters.InviteContactAdapter;
import com.talvabex.base.BaseActivity;
import com.talvabex.config.CommonUtils;
import com.talvabex.model.Contact;
import com.talvabex.network.ApiClient;
import com.talvabex.util.AppPreferences;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFreeSms extends BaseActivity implements View.OnClickListener, ApiClient.ApiClientCallback {
    private ListView contactList;
    private CheckBox selectAllCheckBox;
    private Button sendButton;
    private AutoCompleteTextView searchView;
    private InviteContactAdapter contactAdapter;
    /**
     * Phone numbers currently picked by row clicks or select-all; they only decide whether the
     * send button shows, since the SMS payload is built from each contact's selected flag.
     */
    private List<String> selectedPhones;
    /**
     * The job fields and pageSource are read from the launching intent in initViews; pageSource
     * picks which invite message is sent.
     */
    private String selectedPhoneNumbers, selectedNames, jobTitle, jobDate, jobCity, pageSource, jobId;
    private ProgressDialog progressDialog;
    private TextView backButton;
    /**
     * contacts holds every phone row and stays null if the contacts query gives no cursor;
     * filteredContacts holds the current search matches and, while non-empty, is the list that row
     * positions and select-all refer to.
     */
    private List<Contact> contacts, filteredContacts;
    /**
     * Only id, name and number are read, and each row is one phone number, so a contact with two
     * numbers yields two entries.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    /**
     * Starts the accumulated name and number strings empty so the send handler can append to them.
     */
    public InviteFreeSms() {
        selectedPhoneNumbers = CommonUtils.EMPTY;
        selectedNames = CommonUtils.EMPTY;
    }

    /**
     * Builds the screen at once when contacts can be read, that is below API 23 or with
     * READ_CONTACTS already granted; otherwise asks for it and leaves setup to
     * updatePermissionState.
     */
    private void checkContactsPermission() {

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initViews();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestContactsPermission();
        }

    }

    /**
     * Returns the Google account emails only when contacts permission is held or the API level is
     * below 23; otherwise the list is empty and sendEmailInvite posts CommonUtils.EMPTY as the
     * email.
     */
    private List<String> getAccountEmails() {
        List<String> accountEmails = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            accountEmails = getGoogleAccountEmails();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            accountEmails = getGoogleAccountEmails();
        }

        return accountEmails;
    }

    /**
     * Reads every phone row sorted by sort_key into a fresh contacts list, closing the cursor in
     * finally even if a read throws; a null cursor leaves contacts unchanged.
     */
    private void loadContacts() {

        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, "sort_key ASC");
        if (phones != null) {
            contacts = new ArrayList<>();
            try {
                final int nameIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int numberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (phones.moveToNext()) {
                    Contact contact = new Contact();
                    String name = phones.getString(nameIndex);
                    String phoneNumber = phones.getString(numberIndex);
                    contact.setName(name);
                    contact.setPhone(phoneNumber);
                    contacts.add(contact);
                }
            } finally {
                phones.close();
            }
        }
    }

    /**
     * Posts the user id, the account emails joined by CommonUtils.COMMA and the app's unique name
     * to the add/update-user URL; the reply is checked in onDataLoaded.
     */
    private void sendEmailInvite() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", AppPreferences.getUid(this));
        String emailIds = CommonUtils.EMPTY;
        List<String> emails = getAccountEmails();
        StringBuilder emailIdBuilder = new StringBuilder();

        if (!emails.isEmpty()) {
            for (String email : emails) {
                emailIdBuilder.append(email);
                emailIdBuilder.append(CommonUtils.COMMA);
            }
            // The loop leaves a separator after the last email, so one trailing character is cut:
            // two emails give first, separator, second, separator, and the cut keeps only the
            // separator between them.
            emailIds = emailIdBuilder.toString();
            if (emailIds.length() > 1)
                emailIds = emailIds.substring(0, emailIds.length() - 1);
        }
        params.put("email", emailIds);
        params.put("skillMapAppId", getApplicationContext().getString(R.string.skillmap_app_unique_name));
        postRequest(session.getAddUpdateUserUrl(), params);
    }

    /**
     * Reads the job extras, binds the views, loads contacts and wires the list, select-all, search
     * and back handlers; it must run after setContentView because it looks views up by id.
     */
    private void initViews() {
        jobTitle = getIntent().getStringExtra("title");
        jobDate = getIntent().getStringExtra("date");
        jobCity = getIntent().getStringExtra("city");
        pageSource = getIntent().getStringExtra("Page");
        jobId = getIntent().getStringExtra("Id");
        selectAllCheckBox = findViewById(R.id.chk_select_all);
        sendButton = findViewById(R.id.btnDone);
        sendButton.setOnClickListener(this);
        searchView = findViewById(R.id.searchContacts);
        backButton = findViewById(R.id.backBtn);

        loadContacts();
        selectedPhones = new ArrayList<>();
        filteredContacts = new ArrayList<>();
        contactList = findViewById(R.id.invitelist);
        // With no contacts the adapter stays null, which the select-all and filter handlers check
        // before use.
        if (contacts != null && !contacts.isEmpty()) {
            contactAdapter = new InviteContactAdapter(InviteFreeSms.this, contacts);
            contactList.setAdapter(contactAdapter);
        }

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                List<Contact> list;
                // Row positions index the filtered list while a search has matches, otherwise the
                // full list.
                if (!filteredContacts.isEmpty())
                    list = filteredContacts;
                else
                    list = contacts;
                String phone = list.get(position).getPhone();
                // Toggles by phone number string, so a second click on the same row unpicks it.
                if (!selectedPhones.contains(phone)) {
                    selectedPhones.add(phone);
                    list.get(position).setSelected(true);
                } else {
                    selectedPhones.remove(phone);
                    list.get(position).setSelected(false);
                }
                // The send button is shown only while at least one number is picked.
                if (selectedPhones.isEmpty()) {
                    sendButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                }
                contactAdapter.notifyDataSetChanged();
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (contactAdapter == null) return;
                // Rebuilds the picked numbers from scratch for the list in use; flags on contacts
                // outside a filtered list are left as they were.
                selectedPhones.clear();
                List<Contact> list;
                if (!filteredContacts.isEmpty())
                    list = filteredContacts;
                else
                    list = contacts;
                if (isChecked) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(true);
                        selectedPhones.add(list.get(i).getPhone());
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(false);
                    }
                }
                contactAdapter.notifyDataSetChanged();

                if (selectedPhones.isEmpty()) {
                    sendButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke using the whole field text, not just the changed
                // part.
                filterContacts(searchView.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Starts unchecked; if the box is already unchecked no change event fires.
        selectAllCheckBox.setChecked(false);
    }

    /**
     * Matches names case-insensitively by substring against the full contacts list, so "an" keeps
     * both "Anita" and "Dhan". It then hands the matches, or the full list for an empty query, to
     * the adapter.
     */
    private void filterContacts(final String query) {
        filteredContacts.clear();
        List<Contact> list;
        if (!query.isEmpty()) {
            if (contacts != null && !contacts.isEmpty()) {
                for (Contact contact: contacts) {
                    if (contact.getName().toLowerCase().contains(query.toLowerCase())) {
                        filteredContacts.add(contact);
                    }
                }
            }
            list = filteredContacts;
        } else {
            list = contacts;
        }
        if (contactAdapter != null)
            contactAdapter.setContacts(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // The search item is consumed without action; the search field in the layout does the
            // filtering.
            case R.id.item_search:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Does nothing unless a dialog exists and is showing.
     */
    public void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates a new dialog on each call and replaces the reference, so dismissProgress only
     * reaches the most recent one.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.show();

    }

    @Override
    public void onError(VolleyError error, String url) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    /**
     * Runs after the permission prompt; on grant it builds the screen and, unless a registration
     * success was recorded earlier, posts the account emails. Denial builds nothing.
     */
    @Override
    public void updatePermissionState(boolean granted, int requestCode) {

        if (granted) {
            initViews();
            boolean isEmailSent = AppPreferences.getEmailSent(this);
            if (!isEmailSent) {
                sendEmailInvite();
            }
        }
    }

    /**
     * Marks the email post as done only when the reply comes from the add/update-user URL and
     * contains the success phrase; otherwise sendEmailInvite stays enabled for the next granted
     * result.
     */
    @Override
    public void onDataLoaded(String response, String url) {
        if (url.equalsIgnoreCase(session.getAddUpdateUserUrl()) && response.contains("User Registered Successfully")) {
            try {
                AppPreferences.markEmailSent(this);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Builds the SMS request from every contact in the full list whose selected flag is set, not
     * from selectedPhones, and posts it to the send-SMS URL with the message, type, passkey and
     * app version.
     */
    @Override
    public void onClick(View view) {
        String messageString;
        if (view.equals(sendButton)) {
            JSONArray selectedContacts = new JSONArray();
            messageString = CommonUtils.EMPTY;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).isSelected()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", contacts.get(i).getName());
                        jsonObject.put("phone", contacts.get(i).getPhone());
                    } catch (Exception e) {
                    }
                    selectedContacts.put(jsonObject);
                    // Names and numbers are appended to the fields and not reset here, so they
                    // keep growing across sends.
                    selectedNames += contacts.get(i).getName() + CommonUtils.COMMA;
                    selectedPhoneNumbers += contacts.get(i).getPhone() + CommonUtils.COMMA;
                }

                // The message is rebuilt on every pass from pageSource, the stored name and the
                // referral id; for any other pageSource it stays empty.
                if (pageSource.equals("Walkin List")) {
                    String userReferralId = AppPreferences.getReferral(getApplicationContext());
                    messageString = "Congrats!! Your friend, " + AppPreferences.getName(getApplicationContext()) + ", referred you for: QuickHire - FASTEST JOB SEARCH on mobile app with 400+ companies. Download : http://referrals.example/r/"
                            + userReferralId + "/4" + " for 6 months free subscription";
                } else if (pageSource.equals("Walkin Detail")) {
                    String userReferralId = AppPreferences.getReferral(getApplicationContext());
                    messageString = "Kudos!! Your friend, " + AppPreferences.getName(getApplicationContext()) + ", shares with you: Walk-in Interview (" + jobTitle + ")" + " on " + jobDate + " in " + jobCity + ". To know more download QuickHire: http://referrals.example/r/"
                            + userReferralId + "/4/" + jobId + " for 6 months free subscription";
                }
            }
            JSONObject jsonContactObject = new JSONObject();
            try {
                jsonContactObject.put("contacts", selectedContacts);
            } catch (Exception e) {
            }
            Map<String, String> params = new HashMap<>();

            // The server gets the picked contacts as one string holding a JSON object whose
            // contacts array has name and phone pairs.
            params.put("contact", String.valueOf(jsonContactObject));
            params.put("message", messageString);
            params.put("type", "contact_invite");
            params.put("passkey", AppPreferences.getRegistrationSession(this));
            try {
                // If the package lookup fails, app_ver is left out of the request.
                params.put("app_ver", String.valueOf(this.getPackageManager().getPackageInfo(
                        this.getPackageName(), 0).versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            new ApiClient(this, this).postWithParams(session.getSendSmsUrl(), params);

        }
    }

    /**
     * A reply containing the success phrase closes the screen; any other reply keeps it open with
     * a retry hint.
     */
    @Override
    public void onSuccess(String response) {

        dismissProgress();
        if (response.contains("SMS sent Successfully")) {
            Toast.makeText(getApplicationContext(), "SMS sent Successfully", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * A failure only removes the progress dialog; no message is shown.
     */
    @Override
    public void onFailure(Exception e) {
        dismissProgress();

    }

    /**
     * Shows a new progress dialog when a request starts.
     */
    @Override
    public void onRequestStarted() {
        showProgress();
    }

    /**
     * The layout must be set before the permission check, since that check may build the views
     * immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviteusersms);
        checkContactsPermission();
    }

    /**
     * Dismisses any open dialog so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

}
