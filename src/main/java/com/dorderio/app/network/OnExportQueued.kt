/*
 * Reacts to the server's reply once an export is queued. Without data it reports a failure.
 * Otherwise it remembers the export's name for its URL and shows a progress notification based on
 * the queue size. For users without the PDF unlock, that notification also carries an upgrade
 * action.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.toProgress
import com.dorderio.core.base.formatString
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException
import org.json.JSONObject

suspend fun PdfExportService.onExportQueued(
    originalIntent: Intent,
    url: String,
    name: String,
    prefs: SharedPreferences,
    response: ApiResponse<out JSONObject>
) {
    if (response.data == null) {
        notifyFailure(originalIntent, url, formatString(R.string.failed_to_process_s, name))
    } else {
        // The key includes the URL, so the display name can be looked up by URL.
        prefs.putNullableString("prefsKeyNameForUrl_$url", name)
        // Falls back to 0 if the queue size cannot be read
        val queueSize = try {
            // optInt already returns 0 when queue_size is missing or not numeric.
            response.data.optInt("queue_size")
        } catch (e: CancellationException) {
            // Coroutine cancellation must propagate instead of being swallowed by the catch-all
            // below.
            throw e
        } catch (t: Throwable) {
            0
        }
        // The same URL-derived ID is the PendingIntent request code and the upgrade screen's
        // "item" extra.
        val id = NotificationService.notificationIdFor(url)
        val upgradeIntent = if (isPdfUnlocked())
            null
        else {
            PendingIntent.getActivity(
                this,
                id,
                newIntentForClass(
                    this,
                    UpgradeActivity::class.java,
                    "argReason" to "Convert faster",
                    "item" to id
                ),
                pendingIntentFlags()
            )
        }

        // toProgress converts the queue size into a progress value. The builder adds the upgrade
        // button only when an intent was created.
        notifyProgress(
            url,
            queueSize.toProgress(),
            formatString(R.string.processing_s, name),
            builder = {
                if (upgradeIntent != null)
                    it.addActionButton(R.drawable.ic_trending_up_24dp, R.string.upgrade_for_faster_processing, upgradeIntent)
            }
        )
    }
}
