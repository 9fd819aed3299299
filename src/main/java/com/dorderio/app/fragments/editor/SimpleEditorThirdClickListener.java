package com.dorderio.app.fragments.editor;

import android.view.View;

/**
 * Forwards every click to SimpleEditor.handleThirdClick; the int constructor ignores its value.
 */
public final class SimpleEditorThirdClickListener implements View.OnClickListener {
    public SimpleEditorThirdClickListener() {}

    @Override
    public final void onClick(View view) {
        SimpleEditor.handleThirdClick(view);
    }

    public SimpleEditorThirdClickListener(int ignored) {}
}
