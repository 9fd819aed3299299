/*
 * Lets the user choose people from their followed list to add to a project, either as creators or
 * as tagged users. onCreate parses the project and the already-added users from intent extras,
 * then fetches the current user's following list. TeamPickerCallback handles the reply, and
 * setUpViews builds the list from users. performSearch acts on searchText by resetting the list,
 * blanking it or querying the server depending on its length, and lastSearch keeps the same query
 * from running twice in a row.
 */
package com.dorderio.app.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;

import com.dorderio.app.model.Event;
import com.dorderio.app.model.Project;
import androidx.lifecycle.LifecycleOwnerKt;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.AppUtils;
import com.dorderio.app.utilities.UserStateKt;
import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.ErrorReporterKt;
import com.dorderio.core.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.FormBody;

public class TeamPickerActivity extends ToolbarActivity {

    public ProgressBar progressBar;

    public ListView listView;
    public TextView emptyView;
    public TextWatcher searchWatcher;

    public ArrayList<ContactItem> users = new ArrayList<>();
    public HashSet<String> addedUserIds = new HashSet<>();
    public HashSet<String> addedUserIdentifiers = new HashSet<>();

    public Project project;
    public String teamUpType;

    public String lastSearch = ""; // To avoid doing the same search more than once.
    public String searchText;
    public ContactListAdapter adapter;

    /**
     * Only for request code 7001. Items whose photoState is 97 are skipped. For the rest, a
     * getPhotoState result of 91 sets state 95 and 92 sets 96; any other result leaves the state
     * as it was.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001) {
            for (ContactItem contactItem : adapter.items) {
                if (contactItem.photoState != 97) {
                    int localPhoto = ContactPhotoHelper.getPhotoState(contactItem.identifier, contactItem.photoState);
                    switch (localPhoto) {
                    case 91:
                        contactItem.photoState = 95;
                        break;
                    case 92:
                        contactItem.photoState = 96;
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override public int getLayoutId() {
        return R.layout.activity_team_picker;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the argProject extra does not parse to a Project, a placeholder is stored and the
        // activity finishes, returning before any view or request is set up.
        project = ResourcesKtKt.getGson().fromJson(getIntent().getStringExtra("argProject"), Project.class);
        if (project == null) {
            project = new Project();
            finish();
            return;
        }

        teamUpType = getIntent().getStringExtra("argTeamUpType");
        // The title must be chosen from the raw extra before the next line overwrites it:
        // "creators" becomes "admins", and any other value becomes "tagged".
        setTitle(teamUpType.equals("creators")
                 ? R.string.add_as_a_codesygner
                 : R.string.tag_action);
        teamUpType = teamUpType.equals("creators") ? "admins" : "tagged";

        if (getIntent().hasExtra("argAlreadyAddedUsers")) {
            // Already-added members are kept as sets of ids and identifiers. Every id is stored,
            // identifiers only when non-null, and duplicates collapse in the sets.
            List<TeamMember> contactListItems = ResourcesKtKt.getGson().fromJson(getIntent().getStringExtra("argAlreadyAddedUsers"), new UsersTypeToken(this).getType());

            for (TeamMember contactListItem : contactListItems) {
                addedUserIds.add(contactListItem.id);

                if (contactListItem.identifier != null) {
                    addedUserIdentifiers.add(contactListItem.identifier);
                }
            }
        }

        emptyView = findViewById(R.id.tvEmptyListViewItem);
        progressBar = findViewById(R.id.teamProgressBar);
        listView = findViewById(R.id.lvUsers);
        KeyboardUtils.configure(findViewById(R.id.etSearch));

        progressBar.setVisibility(View.VISIBLE);

        // This fetches the current user's following list, not a user taken from the intent, with
        // the same "0/" path segment as the followers screen.
        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(this), "friends/getfollowingforapp/0/" + UserStateKt.getCurrentUserId(), null, null, null, false, MethodType.GET, new TeamPickerCallback(this));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(Event event) {
        // Any other command is ignored.
        if (event.getCommand().equals("cmdEditorCloseAndGo")) {
            finish();
        }
    }

    /**
     * Gets a copy of the user list.
     *
     * @return ArrayList<ContactItem>
     */
    public ArrayList<ContactItem> copyUsers() {
        // keep an unchanged copy of users
        // the copy is sent to the adapter and into searchWatcher
        return new ArrayList<>(users);
    }

    /**
     * Sets up list view.
     */
    public void setUpViews() {
        listView.setEmptyView(findViewById(R.id.tvEmptyListViewItem));

        // copyUsers gives the adapter its own list, so clearing it in performSearch leaves users
        // intact.
        adapter = new ContactListAdapter(this, R.layout.item_activity_list, copyUsers());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.setHint(ResourcesKtKt.formatString(R.string.search_s_users, new Object[]{AppUtils.INSTANCE.getAppName()}));

        // Removing the old watcher first stops repeated setUpViews calls from stacking watchers.
        etSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = new TeamPickerSearchWatcher(this, etSearch);
        etSearch.addTextChangedListener(searchWatcher);

        listView.setOnItemClickListener(new TeamPickerItemClickListener(this));
    }

    /**
     * Returns its argument so the assignment can be used inline as an expression.
     */
    public static String setSearchText(TeamPickerActivity teamPickerActivity, String searchText) {
        teamPickerActivity.searchText = searchText;
        return searchText;
    }

    /**
     * searchText must be set before this runs. Nothing happens when it equals lastSearch;
     * otherwise lastSearch is updated first. Empty text restores a fresh copy of users, one or two
     * characters clear the list and ask for at least three, and three or more post a search. For
     * example, typing "a", "ab", then "abc" clears the list twice and then sends search=abc;
     * setting "abc" again sends nothing.
     */
    public static void performSearch(TeamPickerActivity teamPickerActivity, ContactListAdapter adapter) {
        if (!teamPickerActivity.lastSearch.equals(teamPickerActivity.searchText)) {
            teamPickerActivity.lastSearch = teamPickerActivity.searchText;
            ErrorReporterKt.d("WILL BE SEARCHING: " + teamPickerActivity.searchText);
            if (teamPickerActivity.searchText.length() == 0) {
                adapter.items = teamPickerActivity.copyUsers();
                adapter.notifyDataSetChanged();
            } else if(teamPickerActivity.searchText.length() < 3) {
                // This clears the adapter's current list in place; when that list came from
                // copyUsers, users is unaffected.
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                teamPickerActivity.emptyView.setText(R.string.type_at_least_3_characters_to_search);
            } else {
                teamPickerActivity.emptyView.setText(R.string.searching);
                String value = teamPickerActivity.searchText;
                if (value == null) {
                    throw new NullPointerException("value == null");
                }
                // form-encode the parameter name and value
                FormBody params = new FormBody.Builder().add("search", value).build();
                // The form body carries one field, search, holding the query. SearchCallback
                // receives lastSearch as it stood when the request was sent, along with the
                // adapter.
                new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(teamPickerActivity), "friends/search", null, null, params, false, MethodType.POST, new SearchCallback(teamPickerActivity, teamPickerActivity.lastSearch, adapter));
            }
        }
    }

    /**
     * Gets the progress bar.
     *
     * @param teamPickerActivity the team picker activity
     */
    public static ProgressBar getProgressBar(TeamPickerActivity teamPickerActivity) {
        return teamPickerActivity.progressBar;
    }

    /**
     * Gets the users.
     *
     * @param teamPickerActivity the team picker activity
     */
    public static ArrayList getUsers(TeamPickerActivity teamPickerActivity) {
        // Returns the live list that copyUsers copies from, not a copy.
        return teamPickerActivity.users;
    }

    /**
     * Gets the search text.
     *
     * @param teamPickerActivity the team picker activity
     */
    public static String getSearchText(TeamPickerActivity teamPickerActivity) {
        return teamPickerActivity.searchText;
    }

    /**
     * Gets the adapter.
     *
     * @param teamPickerActivity the team picker activity
     */
    public static ContactListAdapter getAdapter(TeamPickerActivity teamPickerActivity) {
        return teamPickerActivity.adapter;
    }

    /**
     * Gets the empty view.
     *
     * @param teamPickerActivity the team picker activity
     */
    public static TextView getEmptyView(TeamPickerActivity teamPickerActivity) {
        return teamPickerActivity.emptyView;
    }
}
