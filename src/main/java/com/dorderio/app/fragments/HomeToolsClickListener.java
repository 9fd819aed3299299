/*
 * Click listener that passes every clicked view to HomeTools.onConvertFilesClick and keeps no
 * state of its own.
 */
package com.dorderio.app.fragments;

import android.view.View;

public final class HomeToolsClickListener implements View.OnClickListener {
    public HomeToolsClickListener() {}

    @Override
    public final void onClick(View view) {
        HomeTools.onConvertFilesClick(view);
    }

    /**
     * The int argument is ignored.
     */
    public HomeToolsClickListener(int unused) {}
}
