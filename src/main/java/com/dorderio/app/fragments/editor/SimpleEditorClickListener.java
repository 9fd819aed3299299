/*
 * Passes each click to SimpleEditor.handleClick; it keeps no state, and the int constructor
 * argument is ignored.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class SimpleEditorClickListener implements View.OnClickListener {
    public SimpleEditorClickListener() {}

    @Override
    public final void onClick(View view) {
        SimpleEditor.handleClick(view);
    }

    public SimpleEditorClickListener(int ignored) {}
}
