package com.dorderio.app.activity;

import android.view.View;

/**
 * Forwards each click on a view to the static UpgradeActivity.handleClick. Neither constructor
 * keeps any state.
 */
public final class UpgradeActivityClickListener implements View.OnClickListener {
    public UpgradeActivityClickListener() {}

    @Override
    public final void onClick(View v) {
        UpgradeActivity.handleClick(v);
    }

    public UpgradeActivityClickListener(int i) {}
}
