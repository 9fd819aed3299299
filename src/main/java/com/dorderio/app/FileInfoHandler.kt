/*
 * Logs an open or share event, then sends a picked image down one of three conversion paths. If
 * PDF tools are usable, the uri isn't HTTP and the user is signed in or a guest, the image is
 * converted locally. If only the sign-in condition fails, conversion options are shown. Otherwise
 * the image is queued with ConvertToPdfService. A missing image shows a toast and finishes the
 * activity the handler was built with.
 */
package com.dorderio.app

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.canUsePdfTools
import com.dorderio.app.utilities.confirmConversion
import com.dorderio.app.utilities.convertToPdfOffline
import com.dorderio.app.utilities.showConversionOptions
import com.dorderio.app.utilities.isPdfImportUnlocked
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.startServiceIntent
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import de.greenrobot.event.EventBus
import java.io.File

internal class FileInfoHandler(
    private val viewing: Boolean,
    private val intentAction: String,
    private val referrer: String,
    private val fileActivity: FileConversionActivity,
    private val uri: Uri?,
    private val intent: Intent,
    private val drawerItem: DrawerItem
) {
    /**
     * The extension falls back to "JPG" when image is null, so a failed open is still tracked,
     * e.g. as "Open file" with extension JPG.
     */
    fun handleFileInfo(image: ImageProvider.Companion.PickedImage?) {
        Analytics.track(
            if (viewing)
                "Open file"
            else
                "Share file with us",
            mapOf(
                "via" to intentAction,
                "referrer" to referrer,
                "extension" to if (image?.isPng == true) "PNG" else "JPG",
            )
        )

        // The message depends on mode: viewing reports a missing file, while sharing asks the user
        // to pick another source app.
        if (image == null) {
            fileActivity.toast(
                if (viewing)
                    R.string.the_selected_file_seems_to_be_missing
                else
                    R.string.please_use_another_app_as_the_source
            )
            fileActivity.finish()
        } else if (canUsePdfTools() && !uri.toString().isHttpUrl() && (isSignedIn || isGuestMode)) {
            // The branch test stringifies the nullable uri; a null uri becomes "null", which is
            // not an HTTP url, so it passes that check.
            val format = if (image.isPng) ConvertToPdfService.Format.PNG else ConvertToPdfService.Format.JPG

            Analytics.track(
                "Convert $format",
                mapOf(
                    "via" to intentAction
                )
            )

            // Only the share flow prepares the activity before the offline conversion; viewing
            // skips this step.
            if (!viewing)
                fileActivity.prepareConversion(false, true)

            // Converts from the picked image's local path, with the activity's result handler
            // built for this mode and intent action.
            convertToPdfOffline(
                fileActivity,
                File(image.uri.path ?: ""),
                true,
                fileActivity.convertPdfFile(viewing, intentAction)
            )
        } else if (canUsePdfTools() && !uri.toString().isHttpUrl()) {
            // Reached when PDF tools are usable and the uri isn't HTTP, but the user is neither
            // signed in nor a guest; the retry and fallback handlers come from the activity.
            showConversionOptions(
                fileActivity,
                true,
                fileActivity.fileConversionRetry,
                fileActivity.fileConversionFallback(intent, image, viewing)
            )
        } else {
            val format = if (image.isPng) ConvertToPdfService.Format.PNG else ConvertToPdfService.Format.JPG

            Analytics.track(
                "Convert $format",
                mapOf("via" to intentAction)
            )

            // Users who aren't signed in but have PDF import unlocked must confirm first, and the
            // drawer item is posted only inside that confirmed block; everyone else has the
            // service started directly.
            if (!isSignedIn && isPdfImportUnlocked) {
                fileActivity.confirmConversion {
                    // The format's ordinal goes in the "index" extra and the image uri becomes the
                    // intent data.
                    fileActivity.startServiceIntent(
                        fileActivity.intentFor<ConvertToPdfService>(
                            "index" to format.ordinal
                        ).setData(
                            image.uri
                        )
                    )
                    EventBus.getDefault().post(drawerItem)
                }
            } else
                fileActivity.startServiceIntent(
                    fileActivity.intentFor<ConvertToPdfService>(
                        "index" to format.ordinal
                    ).setData(
                        image.uri
                    )
                )

            // Runs in both sub-branches, right after the service start or the confirmation request
            // is issued.
            fileActivity.onConversionQueued(viewing)
        }
    }
}
