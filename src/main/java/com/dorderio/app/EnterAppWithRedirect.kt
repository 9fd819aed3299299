package com.dorderio.app

import android.content.Context
import android.net.Uri
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.postOnMainThread

internal class EnterAppWithRedirect(
    private val redirectUri: Uri?,
    private val signIn: SignIn,
    private val appContext: Context
) : () -> Unit {
    override fun invoke() {
            if (getUserPreferences().getBoolean("prefsKeyTransferDetails", false))
                postOnMainThread(action = TransferDetailsAction(appContext))

            // The constructor's redirect wins; otherwise the host activity's launch data is used,
            // and when both are null the editor is still preloaded.
            val redirectUri = redirectUri ?: signIn.hostActivity.intent.data

            // Editor links open the editor themselves, so it is only prepared for other destinations
            // The web editor is not part of this build (EditorWebViewer holds no page), so there is none to preload:
            // if (redirectUri?.path?.contains("/editor/") != true) EditorWebViewer.preload(appContext)
    }
}
