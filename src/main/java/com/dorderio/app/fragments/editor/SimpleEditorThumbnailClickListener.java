package com.dorderio.app.fragments.editor;

import android.view.View;

/**
 * Forwards every click to SimpleEditor.handleThumbnailClick; the int constructor ignores its value.
 */
public final class SimpleEditorThumbnailClickListener implements View.OnClickListener {
    public SimpleEditorThumbnailClickListener() {}

    @Override
    public final void onClick(View view) {
        SimpleEditor.handleThumbnailClick(view);
    }

    public SimpleEditorThumbnailClickListener(int ignored) {}
}
