/*
 * A search container activity that turns search off, hides its app bar and opens the CREATE screen
 * when it first starts, using the activity_guest layout.
 */
package com.dorderio.app.activity.main;

import android.os.Bundle;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import com.dorderio.app.Screen;
import com.dorderio.core.activity.ContainerActivity;
import com.dorderio.core.activity.SearchContainerActivity;
import com.dorderio.pdf.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.LinkedHashMap;

@StabilityInferred(parameters = 0)
public final class GuestActivity extends SearchContainerActivity {
    public GuestActivity() {
        super();

        new LinkedHashMap<Object, Object>();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_guest;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen opens only on a fresh start. When the activity is recreated from a saved
        // bundle, opening it again would stack a second CREATE screen on top of the restored one.
        if (bundle == null)
            ContainerActivity.openScreen(this, Screen.CREATE);
    }

    @Override
    public final boolean isSearchEnabled() {
        return false;
    }

    @Override
    public final void setupViews(Bundle savedInstanceState) {
        // getAppBar may return null, which is why the check is there. GONE also removes the bar
        // from layout, so it takes up no space.
        AppBarLayout appBarLayout = getAppBar();
        if (appBarLayout != null) {
            appBarLayout.setVisibility(View.GONE);
        }
    }
}
