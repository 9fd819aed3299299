/*
 * Hosts a four-tab pager of photo pickers (device gallery, app, Instagram, Facebook) and serves as
 * the MomentPickerHost that those pickers share. Every tab reads and updates one mediaList through
 * getMediaList, and the items flagged selected form the current choice. The Next button and
 * onPickingDone both lead to openPreview, which requires at least one selection, stores this
 * activity in PickerHolder and opens MomentPreviewActivity. When the Facebook tab is selected,
 * Next and Back are instead posted as events so that tab can step through its own pages.
 */
package com.dorderio.app.fragments.moments;

import com.dorderio.core.util.ErrorReporter;
import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.ToastKtKt;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.widget.Button;

import com.dorderio.app.Screen;
import com.dorderio.app.model.Media;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;

import com.dorderio.app.utilities.Analytics;
import com.dorderio.app.model.Event;

import java.util.ArrayList;

public class MomentPhotoPickerActivity extends ToolbarActivity implements MomentPickerHost {
    /*
     * Tab constants
     */
    public int galleryTab = 0;
    /**
     * Tab positions match the order of tabIcons and the branches in TabsAdapter.getItem.
     */
    public int platformTab = 1;
    public int instagramTab = 2;
    public int facebookTab = 3;

    /*
     * Tab icons
     */
    public int[] tabIcons = {
            R.drawable.ic_photo_camera_24dp,
            R.drawable.app_logo,
            R.drawable.source_instagram,
            R.drawable.source_facebook,
    };

    /*
     * States
     */
    public int selectedTab = 0;

    /**
     * One list shared by all tabs; selection is stored on each Media item, not in a separate list.
     */
    public ArrayList<Media> mediaList = new ArrayList<>();

    @NonNull
    @Override
    public ArrayList<Media> getSelectedMedia() {
        // Builds a new list on each call, in mediaList order, holding only the items flagged
        // selected.
        ArrayList<Media> result = new ArrayList<>();

        for (Media media : mediaList) {
            if (media.selected) {
                result.add(media);
            }
        }

        return result;
    }

    @Override
    public ArrayList<Media> getMediaList() {
        // Replaces a null list with an empty one, so callers always get a list.
        if (mediaList == null)
            mediaList = new ArrayList<>();

        return mediaList;
    }

    public final void openPreview() {
        // With nothing selected, the user gets a toast and no screen opens.
        if (getSelectedMedia().size() < 1) {
            ToastKtKt.toast(this,"Please select at least one photo!");
            return;
        }

        Analytics.instance.track("Photos picked", true, true);

        Intent intent = new Intent(this, MomentPreviewActivity.class);
        // The preview screen gets this activity through this shared holder, so it has to be set
        // before startActivity.
        PickerHolder.Holder.instance.host = this;
        startActivity(intent);
    }

    // The Facebook tab moves forward inside its own picker first
    public void onNextPressed() {
        // selectedTab is compared with the tab constants both here and in handleBackPress.
        if (selectedTab == facebookTab) {
            new Event("cmdFacebookPickerGoForward").post(0L);
        } else {
            openPreview();
        }
    }

    @Override
    public int getMediaType() {
        // Returns a fixed value to the pickers that call through MomentPickerHost.
        return 7;
    }

    @Override
    public void updateSelectionTitle() {
        int numSelected = getSelectedMedia().size();
        if (numSelected == 0) {
            setTitle("select");
        }
        else {
            // Example: 1 gives "1 image selected" and 3 gives "3 images selected".
            setTitle(numSelected + " image" + (numSelected > 1 ? "s" : "") + " selected");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPickingDone() {
        openPreview();
    }

    public class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment from its Screen entry, and any unlisted position
            // gets Screen.BLANK.
            if (position == galleryTab)
                return Screen.GALLERY_PICKER.create();
            else if (position == platformTab)
                return Screen.PLATFORM_PHOTO_PICKER.create();
            else if (position == instagramTab)
                return Screen.INSTAGRAM_PHOTO_PICKER.create();
            else if (position == facebookTab)
                return Screen.FACEBOOK_PHOTO_PICKER.create();

            return Screen.BLANK.create();
        }

        @Override
        public int getCount() {
            // The tab count equals the number of icons, so the icon loop in onCreate never runs
            // past tabIcons.
            return tabIcons.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs show only icons, so every title is empty.
            return "";
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_moment_photo_picker;
    }

    @Override
    public boolean handleBackPress() {
        // Checks run in order: the parent handler, then the fragment back stack, then the Facebook
        // tab.
        if (super.handleBackPress())
            return true;

        // Returning false while fragments are on the back stack leaves the default back handling
        // to pop them.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            return false;

        if (selectedTab == facebookTab) {
            // On the Facebook tab, Back steps back inside that picker and is reported as handled.
            new Event("cmdFacebookPickerGoBack").post(0L);

            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new NextClickListener(this));

        // set up tabs
        final ViewPager vp = (ViewPager) findViewById(R.id.vp);
        TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        vp.setAdapter(tabsAdapter);
        // A limit of 10 is more than the four tabs, so every picker fragment is kept alive while
        // the user switches tabs.
        vp.setOffscreenPageLimit(10);

        final TabLayout tl = (TabLayout) findViewById(R.id.tl);

        // link tabs with the pager
        tl.setupWithViewPager(vp);

        // set icons, highlight first tab
        for (int ii = 0; ii < tl.getTabCount(); ii++) {
            TabLayout.Tab tab = tl.getTabAt(ii);
            tab.setIcon(tabIcons[ii]);
            // Only the first tab starts tinted, matching the initial selectedTab of 0.
            if (ii == 0){
                tab.getIcon().setColorFilter(ResourcesKtKt.color(this, R.color.tertiary), PorterDuff.Mode.SRC_ATOP);
            } else {
                tab.getIcon().clearColorFilter();
            }
        }

        // add icon color changing
        tl.addOnTabSelectedListener(new TabSelectedListener(this, vp));
    }

    public void onEventMainThread(Event event) {
        // Only this command is handled here; any other event is ignored.
        if (event.getCommand().equals("cmdUpdateCreateFragmentActionBar")) {
            ErrorReporter.debug("onevent main thread CREATE FRAG");
            // Phones are held in portrait, and tablets keep their current orientation.
            if (!isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
        }
    }
}
