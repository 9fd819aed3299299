/*
 * Sends each click to PullOutTextEditor.handleClick; it holds no state, and the int constructor
 * ignores its argument.
 */
package com.dorderio.app.fragments.editor;

import android.view.View;

public final class PullOutTextEditorClickListener implements View.OnClickListener {
    public PullOutTextEditorClickListener() {}

    @Override
    public final void onClick(View view) {
        PullOutTextEditor.handleClick(view);
    }

    public PullOutTextEditorClickListener(int ignored) {}
}
