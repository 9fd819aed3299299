/*
 * Hands every click to PageOrder.handleClick; it keeps no state, and the int constructor ignores
 * its argument.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class PageOrderClickListener implements View.OnClickListener {
    public PageOrderClickListener() {}

    @Override
    public final void onClick(View view) {
        PageOrder.handleClick(view);
    }

    public PageOrderClickListener(int ignored) {}
}
