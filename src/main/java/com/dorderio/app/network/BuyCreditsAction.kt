/*
 * Adds a "buy credits" button to a notification that is being built; the button opens
 * CreditPacksActivity with an "argReason" extra of "Submit PDF import". Calling the object as a
 * function does the same as calling addBuyCreditsAction, so it can be passed as a builder
 * callback, as ImportIntoProjectCreditsCheck does.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.addNotificationAction
import com.dorderio.core.util.newIntentForClass
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.pdf.R

internal class BuyCreditsAction(
    private val service: PdfImportService,
    private val url: String
) : (NotificationCompat.Builder) -> Unit {
    override operator fun invoke(it: NotificationCompat.Builder) {
        addBuyCreditsAction(it)
    }

    fun addBuyCreditsAction(builder: NotificationCompat.Builder) {
        // The request code is the notification id for this url, which ties the pending intent to
        // that import's notification.
        val pendingIntent = PendingIntent.getActivity(
            service,
            NotificationService.notificationId(url),
            service.newIntentForClass<CreditPacksActivity>(Pair("argReason", "Submit PDF import")),
            pendingIntentFlags()
        )
        builder.addNotificationAction(R.drawable.ic_lock_24dp, R.string.buy_credits, pendingIntent)
    }
}
