/*
 * Sends each click to OnlineSearchBox.DefaultImpls.handleClick; it keeps no state, and the int
 * constructor ignores its argument.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class OnlineSearchBoxClickListener implements View.OnClickListener {
    public OnlineSearchBoxClickListener() {}

    @Override
    public final void onClick(View view) {
        OnlineSearchBox.DefaultImpls.handleClick(view);
    }

    public OnlineSearchBoxClickListener(int ignored) {}
}
