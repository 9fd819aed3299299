/*
 * Passes every click it receives to OnlineElementPicker.ClickHandlers.handleClick; it holds no
 * state, and the int constructor argument is ignored.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class OnlineElementPickerClickListener implements View.OnClickListener {
    public OnlineElementPickerClickListener() {}

    @Override
    public final void onClick(View view) {
        OnlineElementPicker.ClickHandlers.handleClick(view);
    }

    public OnlineElementPickerClickListener(int ignored) {}
}
