/*
 * Singleton callback that resets the activity's pull-out and screen state before showing the QR
 * code screen in its container with a fullscreen toolbar and swiping enabled.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.Screen
import com.dorderio.pdf.R

object QrCodeScreenShower : (EditorActivity) -> Unit {

    override fun invoke(activity: EditorActivity) {
        showQrCodeScreen(activity)
    }

    private fun showQrCodeScreen(activity: EditorActivity) {
        with(activity) {
            clearPulloutStack()
            closeOtherScreens()
            setFullscreenToolbar(true)
            setPulloutSwipeEnabled(true)
            qrCodeView.setVisibility(View.VISIBLE)
            showScreen(Screen.QR_CODE, R.id.qrCodeContainer)
        }
    }

}
