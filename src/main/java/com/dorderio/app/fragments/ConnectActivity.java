/*
 * Drives a find-friends screen as a small state machine keyed by currentStep. Step 6 shows three
 * fixed options, step 4 lists device contacts loaded on a background thread, and steps 5 and 7 use
 * the platform-users list; step 7 starts empty and is filled by searching. The query strings and
 * contact lists are static, so they are shared with the helper classes (watcher, click listener,
 * fetch task, response handlers). Those helpers reach this activity's members through the static
 * access methods. currentStep is saved under "index" and restored in onCreate, and back navigation
 * always returns to step 6 before leaving.
 */
package com.dorderio.app.fragments;

import com.dorderio.core.util.ErrorReporter;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;
import com.facebook.GraphResponse;

import androidx.lifecycle.LifecycleOwnerKt;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.AppUtils;
import com.dorderio.app.activity.main.ContactItem;
import com.dorderio.app.activity.main.ContactListAdapter;
import com.dorderio.app.activity.main.ContactPhotoHelper;
import com.dorderio.core.util.KeyboardUtils;
import com.dorderio.app.utilities.UserStateKt;
import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.ContainsDeniedKt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

public class ConnectActivity extends ToolbarActivity {

    /**
     * The query that searchUsers and filterContacts last acted on; searchUsers compares it with
     * pendingQuery (the latest typed text) to skip repeated work.
     */
    public static String appliedQuery = "";
    public static String pendingQuery = "";
    /**
     * filteredContacts backs the current adapter and allContacts is the full source; showList
     * replaces both, while filterContacts clears and refills the same filteredContacts object.
     */
    public static ArrayList<ContactItem> filteredContacts = new ArrayList<>();
    public static ArrayList<ContactItem> allContacts = new ArrayList<>();

    //Views
    public ListView localContactsList;
    public ProgressBar progressBar;
    public ListView platformUsersList;
    public EditText searchInput;
    public LinearLayout platformContainer;
    public LinearLayout localContactsContainer;

    public TextWatcher searchWatcher;

    /**
     * -1 means unset; loadStep and updateStepViews treat it as step 6.
     */
    public int currentStep = -1 ;

    /**
     * Filled from string resources in onCreate and read by other classes through
     * accessInvitationSubject and accessInvitationMessage.
     */
    public String invitationSubject;
    public String invitationMessage;
    public ContactListAdapter adapter;

    /**
     * Static pass-throughs that let other classes holding an instance call its step methods and
     * read its views, adapter and invitation text.
     */
    public static void accessShowList(ConnectActivity activity, ArrayList list, int step) {
        activity.showList(list, step);
    }

    public static void accessSwitchToContactsStep(ConnectActivity activity) {
        activity.switchToContactsStep();
    }

    public static String accessInvitationSubject(ConnectActivity activity) {
        return activity.invitationSubject;
    }

    public static String accessInvitationMessage(ConnectActivity activity) {
        return activity.invitationMessage;
    }

    public static ProgressBar accessProgressBar(ConnectActivity activity) {
        return activity.progressBar;
    }

    public static ContactListAdapter accessAdapter(ConnectActivity activity) {
        return activity.adapter;
    }

    public static EditText accessSearchInput(ConnectActivity activity) {
        return activity.searchInput;
    }

    /**
     * Returns the step it stored so a caller can set and use it in one expression.
     */
    public static int accessSetStep(ConnectActivity activity, int step) {
        activity.currentStep = step;
        return step;
    }

    public static void accessFilterContacts(ConnectActivity activity, int step) {
        activity.filterContacts(step);
    }

    public static void accessLoadOptions(ConnectActivity activity, GraphResponse response, int step) {
        activity.loadOptions(response, step);
    }

    public static void accessFetchFollowing(ConnectActivity activity) {
        activity.fetchFollowing();
    }

    public static Uri accessContactPhotoUri(ConnectActivity activity, long contactId) {
        return activity.getContactPhotoUri(contactId);
    }

    public static void accessSearchUsers(ConnectActivity activity, ContactListAdapter contactItemAdapter) {
        activity.searchUsers(contactItemAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every view must be looked up before the restore branch below, because showList, loadStep
        // and filterContacts all touch these fields.
        super.onCreate(savedInstanceState);
        setTitle(R.string.find_friends);

        invitationSubject = getString(R.string.your_invitation_to_join_dorderio);

        invitationMessage = getString(R.string.invite_email_message);


        //Progress Indicator
        progressBar = (ProgressBar) findViewById(R.id.progressBarFindFriends2PlatformersInFB);
        progressBar.setVisibility(View.GONE);
        // Listview Contacts
        localContactsList = (ListView) findViewById(R.id.lvLocalContacts);
        // Listview Platformers in Facebook
        platformUsersList = (ListView) findViewById(R.id.lvFacebookOrPlatformUsers);

        // Search Field
        searchInput = (EditText) findViewById(R.id.inputSearchFindFriends);
        KeyboardUtils.configure(searchInput);

        // Layout for Platformers List
        platformContainer = (LinearLayout)findViewById(R.id.llFacebookOrPlatformContainer);

        // Layout for Contacts List
        localContactsContainer = (LinearLayout)findViewById(R.id.llLocalContactsContainer);

        ((TextView) findViewById(R.id.empty_activity_list_item)).setText(
                ResourcesKtKt.formatString(R.string.search_s_users, new Object[]{AppUtils.INSTANCE.getAppName()}));

        // On restore, step 6 rebuilds the option menu, while other steps redisplay the static
        // allContacts. That list holds whatever the last showList stored in this process; a fresh
        // process starts it empty. Step 4 also reapplies appliedQuery as a filter.
        if (savedInstanceState != null && savedInstanceState.containsKey("index")) {
            currentStep = savedInstanceState.getInt("index");
            if (currentStep == 6) {
                loadStep();
            } else {
                showList(allContacts, currentStep);
                if (currentStep == 4)
                    filterContacts(currentStep);
            }
        } else {
            //Init Step6 means, initial option selection!
            currentStep = 6;
            loadStep();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 5003 moves to the contacts step only when no result in grantResults is a denial, as
        // judged by containsDenied; a denial leaves the screen as it is.
        if (requestCode == 5003 && !ContainsDeniedKt.containsDenied(grantResults)) {
            switchToContactsStep();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("index", currentStep);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result 7001 is handled only while step 7 is shown: each item's photoState is recomputed
        // from its identifier and previous state, then the list is redrawn.
        if (requestCode == 7001 && currentStep == 7) {
            for (ContactItem contactItem : adapter.items)
                contactItem.photoState = ContactPhotoHelper.getPhotoState(contactItem.identifier, contactItem.photoState);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Load the step, different behavior in each case
     */
    public final void loadStep() {
        // Step 6 builds the options locally, and step 4 loads device contacts asynchronously;
        // steps 5 and 7 do nothing here.
        int step = currentStep != -1 ? currentStep : 6;
        if (step == 6) {
            this.loadOptions(null, step);
        } else if (step == 4) {
            fetchContacts();
        }
    }

    /**
     * Request the users followed by the current user
     */
    public final void fetchFollowing() {
        // Sends a GET with the current user id in the path; FollowingResponseHandler receives the
        // result and the activity, so all follow-up work happens there.
        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(this), "friends/getfollowingforapp/0/" + UserStateKt.getCurrentUserId(), null, null, null, false, MethodType.GET,
                new FollowingResponseHandler(this));
    }

    public final void updateStepViews() {
        int step = currentStep != -1 ? currentStep : 6;
        ErrorReporter.debug("create Step_: " + currentStep);
        // Steps 6 and 4 use the local-contacts container and steps 5 and 7 the platform container,
        // the same split showList uses when choosing a ListView.
        if (step == 6) {
            //Step6
            this.localContactsContainer.setVisibility(View.VISIBLE);
            this.platformContainer.setVisibility(View.GONE);

            // Only step 6 hides the search field here; showList also sets its visibility on every
            // call.
            this.searchInput.setVisibility(View.GONE);
        } else if (step == 5) {
            //Step5
            this.localContactsContainer.setVisibility(View.GONE);
            this.platformContainer.setVisibility(View.VISIBLE);

        } else if (step == 4) {
            //Step4
            this.localContactsContainer.setVisibility(View.VISIBLE);
            this.platformContainer.setVisibility(View.GONE);

        } else if (step == 7) {
            //Step7
            this.localContactsContainer.setVisibility(View.GONE);
            this.platformContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filter contact list by name match or contains
     * @param step
     */
    public final void filterContacts(final int step) {
        // With step 0 the first entry of allContacts is kept whatever the query, so allContacts
        // must then hold at least one item. Other names are kept when they contain appliedQuery
        // case-insensitively. Pattern.quote makes regex characters match literally. The length
        // test only skips names too short to contain the query: with query "ann", "Jo" (2) is
        // skipped and "Joanna" is kept. An empty query keeps every name.
        int currentLength = appliedQuery.length();
        filteredContacts.clear();
        int i = 0;
        if(step == 0) { // Set Platformer defaults to index 0 in contacts array
            ContactItem defaultPlatfomerContact = allContacts.get(i);
            filteredContacts.add(defaultPlatfomerContact);
            ++i;
        }
        for (; i < allContacts.size(); i++) {
            ContactItem contact = allContacts.get(i);
            //If search bar is empty, add all the contacts
            String contactDisplayName = contact.displayName;
            int targetLength = contactDisplayName.length();
            //If the current length of the search bar is bigger than the
            //length of the contact, then don't add it yet!
            //As well if it doesn't contain the query substring
            if (currentLength <= targetLength) {
                Pattern queryPattern = Pattern.compile(Pattern.quote(appliedQuery), Pattern.CASE_INSENSITIVE);
                Matcher m = queryPattern.matcher(contactDisplayName);
                if (m.find())
                    filteredContacts.add(contact);
            }
        }
        // The adapter must already exist, so this runs only after showList has built one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Show the list of users
     * @param contactsList
     * @param step
     */
    public final void showList(final ArrayList<ContactItem> contactsList, final int step) {
        // Replaces the static source list and gives the new adapter a copy of it, so later
        // filtering does not alter allContacts.
        allContacts = contactsList;
        filteredContacts = new ArrayList<>(allContacts);
        ListView lv;

        // Steps 4 and 6 show in the local list; any other step uses the platform list, which alone
        // gets the empty-results view.
        if (step == 4 || step == 6) {
            lv = localContactsList;
        } else {
            lv = platformUsersList;
            lv.setEmptyView(findViewById(R.id.empty_activity_list_item));
        }
        adapter = new ContactListAdapter(ConnectActivity.this, R.layout.item_activity_list, filteredContacts);


        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateStepViews();
        this.progressBar.setVisibility(View.GONE);
        if (step != 6) {
            this.searchInput.setVisibility(View.VISIBLE);
        } else {
            this.searchInput.setVisibility(View.GONE);
        }

        if (step == 7)
            this.searchInput.setHint(ResourcesKtKt.formatString(R.string.search_s_users, new Object[]{AppUtils.INSTANCE.getAppName()}));
        else
            this.searchInput.setHint(R.string.type_here_to_search);

        //Clean up previous the textWatcher
        this.searchInput.removeTextChangedListener(searchWatcher);

        //Set up a new text watcher
        searchWatcher = new SearchTextWatcher(this, step);
        this.searchInput.addTextChangedListener(searchWatcher);

        //Set up item click listener
        lv.setOnItemClickListener(new ItemClickListener(ConnectActivity.this, step));

    }

    /**
     * Load the select options
     * @param response Data from FB
     * @param step Step to load
     */
    public final void loadOptions(GraphResponse response, final int step) {
        // Only a null response builds anything: step 6 gets three entries in fixed order (app
        // name, contacts, invite by email), and step 7 gets an empty list for searching. A
        // non-null response, or any other step, shows nothing.
        final ArrayList<ContactItem> contactsList = new ArrayList<>();
        if (response == null) {
            if (step == 6) {
                //Add the init elements
                contactsList.add(new ContactItem(null, 1, AppUtils.INSTANCE.getAppName(), "", "", R.drawable.app_logo));
                contactsList.add(new ContactItem(null, 1, getString(R.string.contacts), "", "", R.drawable.ic_contacts_24dp));
                contactsList.add(new ContactItem(null, 1, getString(R.string.invite_by_email), "", "", R.drawable.ic_email_24dp));
                showList(contactsList, step);
            } else if (step == 7) {
                showList(contactsList, step);
            }
        }
    }

    /**
     * Switch to Contacts mode
     */
    public final void switchToContactsStep() {
        // Hides both lists and the search field and shows the progress bar until the contacts
        // arrive. allContacts is cleared in place, and adapter must already exist from an earlier
        // showList.
        currentStep = 4;
        //Hide them
        this.localContactsContainer.setVisibility(View.GONE);
        this.platformContainer.setVisibility(View.GONE);
        this.searchInput.setVisibility(View.GONE);
        //Show progress indicator
        this.progressBar.setVisibility(View.VISIBLE);
        allContacts.clear();
        adapter.notifyDataSetChanged();
        fetchContacts();
    }

    @Override
    public boolean handleBackPress() {
        // The superclass is consulted first, and a non-empty fragment back stack falls through to
        // default handling.
        if (super.handleBackPress()) return true;

        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            return false;

        // From any step other than 6, both queries and the field are reset before returning to the
        // options. Resetting both keeps a later identical search from being skipped by the
        // equality check in searchUsers.
        if (currentStep != 6) {
            appliedQuery = "";
            pendingQuery = "";
            this.searchInput.setText("");
            currentStep = 6;
            updateStepViews();
            loadStep();
            return true;
        }

        return false;
    }



    /**
     * Load contacts from your device, this method, launch a thread to load asynchronously
     */
    public final void fetchContacts() {
        // Each call starts its own HandlerThread and posts the fetch task to that thread's looper,
        // keeping the contacts query off the main thread.
        HandlerThread fetchContactsThread = new HandlerThread("fetchContactsThread");
        fetchContactsThread.start();
        //Get a handler that can be used to post to the worker thread
        Handler handler = new Handler(fetchContactsThread.getLooper());
        handler.post(new ContactsFetchTask(ConnectActivity.this));
    }

    /**
     * Search users on the platform
     * @param contactItemAdapter Contact Adapter
     */
    public final void searchUsers(ContactListAdapter contactItemAdapter) {
        String currentQuery = appliedQuery;
        String latestQuery = pendingQuery;

        // Identical strings mean the last result still matches, so nothing is done.
        if (currentQuery.equals(latestQuery)) // only do it when necessary (query has changed)!
            return;

        appliedQuery = pendingQuery;

        ErrorReporter.debug("WILL BE SEARCHING: " + pendingQuery);


        String query = pendingQuery;

        // Empty query: the adapter gets a fresh copy of allContacts and no request is sent.
        if (query.length() == 0) {
            contactItemAdapter.items = new ArrayList<>(allContacts);
            contactItemAdapter.notifyDataSetChanged();
            return;
        }

        // One or two characters clear the results without a request; from three up, e.g. "joe", a
        // POST with search=joe is sent.
        if (query.length() < 3) {
            contactItemAdapter.items.clear();
            contactItemAdapter.notifyDataSetChanged();
            return;
        }

        // Form-encoded request body with the search field
        if (query == null) {
            throw new NullPointerException("value == null");
        }
        FormBody body = new FormBody.Builder().add("search", query).build();
        this.progressBar.setVisibility(View.VISIBLE);

        String requestUrl = "friends/search";

        // The query this request was made for is captured and passed to the handler along with the
        // adapter to fill.
        final String searchedQuery = appliedQuery;
        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(ConnectActivity.this), requestUrl, null, null, body, false, MethodType.POST,
                new SearchResponseHandler(ConnectActivity.this, searchedQuery, contactItemAdapter));
    }

    /**
     * Get the contact's photo URI, if the contact has a photo
     * @param rawContactId
     * @return Photo URI
     */
    public final Uri getContactPhotoUri(final long rawContactId) {

        // Selects the photo data rows for this contact id; the cursor only checks that one exists
        // and is closed in finally on every path.
        String selection = ContactsContract.Data.CONTACT_ID + "=" + rawContactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = null;
        try {
            cursor = ConnectActivity.this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
            // No cursor or no row means no photo, so null is returned; a query exception is logged
            // and also yields null.
            if (cursor == null || !cursor.moveToFirst())
                return null;
        } catch (Exception e) {
            ErrorReporter.logError(e);
            return null;
        } finally {
            //Close cursor
            try {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } catch (Exception e){
                ErrorReporter.warn(e);
            }
        }
        //Get contact URI
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId);
        //Open photo InputStream
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ConnectActivity.this.getContentResolver(), contactUri);
        // Opening the photo stream confirms the photo can be read; the stream is closed at once
        // and only its URI is returned.
        if (input == null)
            return null;
        try {
            input.close();
        } catch (Exception e) {
            ErrorReporter.warn(e);
        }
        // Result has the form of the contact URI followed by the photo sub-directory segment.
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }


}
