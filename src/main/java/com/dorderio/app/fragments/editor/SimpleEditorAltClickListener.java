package com.dorderio.app.fragments.editor;

import android.view.View;

/**
 * Forwards every click to SimpleEditor.handleAltClick; the int constructor ignores its value.
 */
public final class SimpleEditorAltClickListener implements View.OnClickListener {
    public SimpleEditorAltClickListener() {}

    @Override
    public final void onClick(View view) {
        SimpleEditor.handleAltClick(view);
    }

    public SimpleEditorAltClickListener(int ignored) {}
}
