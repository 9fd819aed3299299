/*
 * Forwards each focus change of a view, with its new focus state, to
 * FontPicker.expandPullOutPicker; neither constructor keeps any state.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class FontPickerFocusListener implements View.OnFocusChangeListener {
    public FontPickerFocusListener() {}

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        FontPicker.expandPullOutPicker(view, hasFocus);
    }

    public FontPickerFocusListener(int ignored) {}
}
