/*
 * Callback that, whatever the status, hides the viewer's progress and re-enables its action view.
 */
package com.dorderio.app.fragments.create

import android.view.View

internal object ImageLoadedCallback : (ImageViewer, Boolean) -> Unit {
    override fun invoke(iView: ImageViewer, status: Boolean) {
        iView.setProgressVisibility(View.GONE)
        iView.actionView?.isEnabled = true
    }
}
