/*
 * Sets up an error dialog's buttons: there is always an OK button, and a translate button is added
 * when the message is not localized and the device language is not English.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.dorderio.core.base.currentLocale
import com.dorderio.core.util.copyToClipboard
import com.dorderio.core.util.openUrl
import com.dorderio.pdf.R
import com.dorderio.core.util.AlertBuilder
import java.net.URLEncoder

internal class CommonErrorAlert(
        private val paymentFlow: PaymentFlow,
        private val message: String,
        private val notLocalized: Boolean
) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        if (notLocalized && currentLocale.language != "en") {
            alert.neutralButton(R.string.translate) {
                paymentFlow.activity?.copyToClipboard(message, R.string.text_copied_to_clipboard)
                // The message is URL-encoded as UTF-8 so spaces or & stay inside the text
                // parameter, and the target language is the current locale's language code.
                paymentFlow.activity?.openUrl("https://translate.google.com/?sl=auto&tl=${currentLocale.language}&text=${URLEncoder.encode(message, "utf-8")}&op=translate")
            }
        }

        alert.positiveButton(android.R.string.ok) { }
    }
}
