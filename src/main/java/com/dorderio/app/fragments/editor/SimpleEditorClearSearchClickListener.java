package com.dorderio.app.fragments.editor;

import android.view.View;

/**
 * Forwards every click to SimpleEditor.handleClearSearchClick; the int constructor ignores its value.
 */
public final class SimpleEditorClearSearchClickListener implements View.OnClickListener {
    public SimpleEditorClearSearchClickListener() {}

    @Override
    public final void onClick(View view) {
        SimpleEditor.handleClearSearchClick(view);
    }

    public SimpleEditorClearSearchClickListener(int ignored) {}
}
