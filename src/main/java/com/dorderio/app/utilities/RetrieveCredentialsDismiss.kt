/*
 * Dialog callback that clears a shared finish-on-dismiss flag and then opens a stored deep link
 * within the given context.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.SignIn
import com.dorderio.core.base.findActivity
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.openUri
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

class RetrieveCredentialsDismiss(
    private val finishOnDismiss: Ref.BooleanRef,
    private val context: Context,
    private val deepLink: Uri,
    private val alertCompat: AlertBuilder<out AlertDialog>
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface): Unit = with(context) {
        // Set to false before the URI is opened, so other holders of this reference see it
        // cleared.
        finishOnDismiss.element = false
        // packageName resolves on context here because of the enclosing with block.
        openUri(deepLink.toString(), R.string.could_not_load_url, null, packageName) {
            // After the link opens, the activity is finished unless it is a SignIn.
            findActivity()?.takeIf { activity -> activity !is SignIn }?.finish()
        }
    }
}
