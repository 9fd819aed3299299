/*
 * Forwards touch events to UpgradeActivity.handleAltTouch and returns its result, which tells
 * Android whether the touch was consumed.
 */
package com.dorderio.app.activity;

import android.view.MotionEvent;
import android.view.View;

public final class UpgradeActivityAltTouchListener implements View.OnTouchListener {
    public UpgradeActivityAltTouchListener() {}

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return UpgradeActivity.handleAltTouch(v, event);
    }

    public UpgradeActivityAltTouchListener(int i) {}
}
