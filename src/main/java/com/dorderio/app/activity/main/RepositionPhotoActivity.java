/*
 * Shows the reposition-photo layout under a toolbar and logs a "View Media Opened" analytics event
 * each time the activity is created.
 */
package com.dorderio.app.activity.main;

import android.os.Bundle;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;

import com.dorderio.app.utilities.Analytics;

public class RepositionPhotoActivity extends ToolbarActivity {

    @Override public int getLayoutId() {
        return R.layout.activity_reposition_photo;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.instance.logEvent("View Media Opened", true, true);
    }
}
