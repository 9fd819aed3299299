/*
 * Forwards each focus change, with its new focus state, to
 * OnlineSearchBox.DefaultImpls.handleFocusChange; it keeps no state, and the int constructor
 * argument is ignored.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class OnlineSearchBoxFocusListener implements View.OnFocusChangeListener {
    public OnlineSearchBoxFocusListener() {}

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        OnlineSearchBox.DefaultImpls.handleFocusChange(view, hasFocus);
    }

    public OnlineSearchBoxFocusListener(int ignored) {}
}
