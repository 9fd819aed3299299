package com.dorderio.app.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touch events to UpgradeActivity.handleTouch and returns its answer, which tells Android
 * whether the event was consumed.
 */
public final class UpgradeActivityTouchListener implements View.OnTouchListener {
    public UpgradeActivityTouchListener() {}

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return UpgradeActivity.handleTouch(v, event);
    }

    public UpgradeActivityTouchListener(int i) {}
}
