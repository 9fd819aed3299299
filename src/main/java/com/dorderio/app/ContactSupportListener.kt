/*
 * Lets a dialog button open an email to support. It builds a SENDTO intent for a mailto address
 * with a fixed subject, wraps it in a chooser, and starts it from the landing activity.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.dorderio.app.utilities.Constants
import com.dorderio.core.base.getFormattedString
import com.dorderio.core.base.getString
import com.dorderio.pdf.R

class ContactSupportListener(private val activity: LandingActivity) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) = contactSupport(it)

    private fun contactSupport(it: DialogInterface) {
        // A SENDTO intent with a mailto URI matches only apps that handle email addresses.
        val baseIntent = Intent(
            Intent.ACTION_SENDTO,
            Uri.fromParts("mailto", getString(R.string.support_at_app_com), null))
            .putExtra(Intent.EXTRA_SUBJECT, "Banned user")
        // The chooser title names the support contact from Constants.
        val intent = Intent.createChooser(baseIntent, getFormattedString(R.string.contact_s, Constants.supportContact))
        activity.startActivity(intent)
    }
}
