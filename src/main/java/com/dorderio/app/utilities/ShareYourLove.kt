package com.dorderio.app.utilities

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/**
 * Asks the user to share the app with friends ("argReason": what they were doing). Sharing opens
 * the system's share sheet with a link to the app, and tells the screen waiting for it
 * ("cmdNotifySharedLove", with the reason).
 */
class ShareYourLove : DialogScreenFragment() {
    override val layoutResId = R.layout.dialog_message
    override val titleResId = R.string.dialog_title_share_your_love
    override val screenName = "Share Your Love"

    override fun configureAlert(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.share_app) { _, _ ->
            val context = context ?: return@setPositiveButton
            val text = getString(R.string.share_app_text_s_s, getString(R.string.app_name), context.packageName)
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
            Event("cmdNotifySharedLove", arguments?.getString("argReason")).send()
        }
        builder.setNegativeButton(android.R.string.cancel, null)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        view?.findViewById<TextView>(R.id.tvMessage)?.setText(R.string.share_your_love_message)
    }
}
