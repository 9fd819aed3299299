/*
 * Forwards every click it receives to PullOutAnimations.handleClick; it holds no state, and the
 * int constructor argument is ignored.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class PullOutAnimationsClickListener implements View.OnClickListener {
    public PullOutAnimationsClickListener() {}

    @Override
    public final void onClick(View view) {
        PullOutAnimations.handleClick(view);
    }

    public PullOutAnimationsClickListener(int ignored) {}
}
