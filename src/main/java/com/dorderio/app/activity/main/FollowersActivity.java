/*
 * Lists the users who follow, or are followed by, the user named by argUserId. onCreate reads the
 * two extras, sets the title and sends a GET whose path starts with argFollowersOrFollowing, and
 * FollowersCallback handles the response. setUpList builds the adapter, empty message, search
 * watcher and click listener from users. The static getters expose the live fields to code outside
 * the activity.
 */
package com.dorderio.app.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;

import androidx.lifecycle.LifecycleOwnerKt;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.UserStateKt;
import com.dorderio.core.util.KeyboardUtils;

import java.util.ArrayList;

public class FollowersActivity extends ToolbarActivity {

    public ProgressBar progressBar;

    public ListView listView;
    public TextView emptyView;
    public TextWatcher searchWatcher;

    public ArrayList<ContactItem> users = new ArrayList<>();

    public String userId;
    public String followersOrFollowing;
    public ContactListAdapter adapter;

    /**
     * Only for request code 7001: each adapter item's photoState is recomputed by
     * ContactPhotoHelper.getPhotoState from its identifier and current state, then the list is
     * redrawn. The null checks cover a result that arrives before setUpList has created the
     * adapter.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001) {
            if (adapter != null && adapter.items != null) {
                for (ContactItem contactItem : adapter.items) {
                    contactItem.photoState = ContactPhotoHelper.getPhotoState(contactItem.identifier, contactItem.photoState);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override public int getLayoutId() {
        return R.layout.activity_followers;
    }

    @Override public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("argUserId");
        followersOrFollowing = getIntent().getStringExtra("argFollowersOrFollowing");

        // argFollowersOrFollowing is both an endpoint prefix and a mode flag. Only the exact value
        // "friends/getfollowersforapp/" selects followers, and any other value selects following.
        // The same test picks the empty-list messages in setUpList.
        setTitle(followersOrFollowing.equals("friends/getfollowersforapp/")
                 ? R.string.followers
                 : R.string.following);

        emptyView = findViewById(R.id.tvEmptyListViewItem);
        progressBar = findViewById(R.id.teamProgressBar);
        listView = findViewById(R.id.lvUsers);
        KeyboardUtils.configure((EditText) findViewById(R.id.etSearch));

        System.nanoTime();
        // The path is the prefix, then "0/", then the user id: for prefix
        // "friends/getfollowersforapp/" and id "42" it becomes "friends/getfollowersforapp/0/42".
        // The request is tied to this activity's lifecycle scope.
        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(this), followersOrFollowing + "0/" + userId, null, null, null, false, MethodType.GET,
                new FollowersCallback(this));
    }

    public void setUpList() {
        // keep an unchanged copy of users
        // the copy is sent to the adapter and into searchWatcher
        ArrayList<ContactItem> copyUsers = new ArrayList<>(users);

        listView.setEmptyView(findViewById(R.id.tvEmptyListViewItem));
        // The adapter and the search watcher receive the same copied list object, so changes to
        // that list do not reach users.
        adapter = new ContactListAdapter(this, R.layout.item_activity_list, copyUsers);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Set the appropriate empty view.

        if (users.size() == 0) {
            // getCurrentUserId() must not be null. Viewing your own list gives first-person
            // messages; anyone else's gives third-person ones.
            if (UserStateKt.getCurrentUserId().equals(userId)) {
                emptyView.setText(getString(followersOrFollowing.equals("friends/getfollowersforapp/")
                                            ? R.string.you_have_no_followers_yet
                                            : R.string.you_are_not_following_anyone_yet));
            } else {
                emptyView.setText(getString(followersOrFollowing.equals("friends/getfollowersforapp/")
                                            ? R.string.no_one_is_following_this_person_yet
                                            : R.string.this_person_is_not_following_anyone_yet));
            }
        }

        // search

        final EditText editText = findViewById(R.id.etSearch);
        // Removing the previous watcher first keeps repeated setUpList calls from stacking several
        // watchers on the search field.
        editText.removeTextChangedListener(searchWatcher);
        searchWatcher = new FollowersSearchWatcher(this, copyUsers);
        editText.addTextChangedListener(searchWatcher);

        // Item taps go to FollowersItemClickListener, which is given this activity.
        listView.setOnItemClickListener(new FollowersItemClickListener(this));
    }

    /**
     * Gets the progress bar.
     *
     * @param followersActivity the followers activity
     */
    public static ProgressBar getProgressBar(FollowersActivity followersActivity) {
        return followersActivity.progressBar;
    }

    /**
     * Gets the users.
     *
     * @param followersActivity the followers activity
     */
    public static ArrayList getUsers(FollowersActivity followersActivity) {
        // Returns the live list, not a copy, so additions made through it appear in the next
        // setUpList.
        return followersActivity.users;
    }

    /**
     * Gets the user id.
     *
     * @param followersActivity the followers activity
     */
    public static String getUserId(FollowersActivity followersActivity) {
        return followersActivity.userId;
    }

    /**
     * Gets the adapter.
     *
     * @param followersActivity the followers activity
     */
    public static ContactListAdapter getAdapter(FollowersActivity followersActivity) {
        return followersActivity.adapter;
    }
}
