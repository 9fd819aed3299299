/*
 * Shows a dialog screen with no toolbar as soon as the activity is created, passing "Search
 * images" as argReason and this activity's hashCode as the caller id. The activity closes when
 * that sheet is dismissed or when an event with command cmdNotifySharedLove arrives. In both
 * paths, if getActivityCount reports exactly one activity, MainActivity is started before finish.
 */
package com.dorderio.app.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.core.activity.ContainerActivity;
import com.dorderio.core.fragment.DialogScreenFragment;

import com.dorderio.app.model.Event;
import com.dorderio.core.base.ActivitiesKtKt;
import com.dorderio.core.util.CallerIdKt;
import com.dorderio.core.util.IntentsKt;
import com.dorderio.core.util.ViewsKtKt;

import kotlin.Pair;

public final class BonusImagesActivity extends ContainerActivity implements DialogScreenFragment.DismissCallback {

    @Override
    public ContainerActivity.ToolbarMode toolbarMode() {
        return ContainerActivity.ToolbarMode.NO_TOOLBAR;
    }

    @Override
    public void onSheetDismissed(String name, DialogInterface dialog) {
        // MainActivity must be started before finish runs; with any other activity count the
        // activity just finishes.
        if (ActivitiesKtKt.getActivityCount() == 1) {
            startActivity(IntentsKt.newIntentForClass(this, MainActivity.class, new Pair[0]));
        }
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DialogScreenFragment fragment = DialogScreen.SHARE_YOUR_LOVE.create();
        ViewsKtKt.withArgs(fragment, new Pair[]{new Pair("argReason", "Search images")});
        CallerIdKt.attachCallerId(fragment, Long.valueOf(hashCode()));
        showDialogScreen(fragment, true);
    }

    public final void onEventMainThread(Event event) {
        // Events with any other command are ignored.
        if ("cmdNotifySharedLove".equals(event.getCommand())) {
            if (ActivitiesKtKt.getActivityCount() == 1) {
                startActivity(IntentsKt.newIntentForClass(this, MainActivity.class, new Pair[0]));
            }
            finish();
        }
    }
}
