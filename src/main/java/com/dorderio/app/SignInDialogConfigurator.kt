/*
 * Gives a redirect alert two buttons: the positive one opens the log-out target for the given URI
 * and finishes the activity when done, and the negative one does nothing.
 */
package com.dorderio.app

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.negativeButton
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

/**
 * Configurator for the sign-in dialog
 */
class SignInDialogConfigurator(
    private val finishOnDismiss: Ref.BooleanRef,
    private val activity: RedirectActivity,
    private val uri: String
) {
    fun configureSignInDialog(appCompatDialog: AlertBuilder<AlertDialog>) {
        // Labelled sign in only when the user is neither signed in nor in guest mode, otherwise
        // log out; both labels open the same target.
        appCompatDialog.positiveButton(if (!isSignedIn && !isGuestMode) R.string.sign_in else R.string.log_out) {
            finishOnDismiss.element = false
            RedirectTarget.LOG_OUT.open(
                activity,
                uri,
                onDone = {
                    activity.finish()
                }
            )
        }

        appCompatDialog.negativeButton(RedirectIgnoreClick::ignoreClick)
    }
}
