/*
 * Handles the option a user picks from a file-conversion dialog, where which is the index of the
 * chosen option. Index 0 opens the file as a PDF project, index 1 opens it as an external PDF, and
 * every higher index picks a PdfConvertService action. The chosen action either redirects first
 * and then starts the service, waits for a connection, or starts the service from a dialog.
 * Sign-in, guest mode and the PDF unlock flags decide which of these paths runs.
 */
package com.dorderio.app

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.isGuestMode
import com.dorderio.app.utilities.isPdfImportUnlocked
import com.dorderio.app.utilities.isPdfToolsAvailable
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.openExternalPdf
import com.dorderio.app.utilities.openPdfProject
import com.dorderio.app.utilities.runIfOnline
import com.dorderio.app.utilities.withDialog
import com.dorderio.core.util.analyticsName
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat
import de.greenrobot.event.EventBus
import java.io.File
import kotlin.jvm.internal.Ref

internal class FileConversionHandleFileLambda (
    private val madeSelection: Ref.BooleanRef,
    private val activity: FileConversionActivity,
    private val file: File,
    private val userPrefs: SharedPreferences,
    private val inaccessibleExternalPath: String?,
    private val intentAction: String?,
    private val intent: Intent?,
    private val viewing: Boolean,
    private val drawerItem: DrawerItem
) : (Int) -> Unit {
    override fun invoke(which: Int) {
        // The Ref is shared with the caller, so it sees that a choice was made; the offline path
        // below gets it back through undoSelectionWhenOffline.
        madeSelection.element = true

        when (which) {
            0 -> {
                activity.currentPath = file.path

                // The project opens at once for signed-in users or while PDF import is locked;
                // otherwise a dialog asks first, and declining finishes the activity.
                if (isSignedIn || !isPdfImportUnlocked)
                    activity.openPdfProject(
                        Project.createFromFile(
                            file.path,
                            userPrefs,
                            file.name,
                            file.path,
                            inaccessibleExternalPath
                        ),
                        intentAction,
                        isNewFile = true,
                        isTransient = true
                    )
                else activity.withDialog(
                    onCancel = finishOnDecline(activity),
                    andDo = openPdfProjectOnAccept(
                        activity,
                        file.path,
                        userPrefs,
                        file,
                        inaccessibleExternalPath,
                        intentAction
                    )
                )
            }

            1 -> {
                activity.currentPath = file.path

                activity.openExternalPdf(
                    file, intentAction, intent?.data?.authority == "${activity.packageName}.fileprovider",
                    inaccessibleExternalPath, finishAfter = false
                )
            }

            else -> {
                // Options 0 and 1 come first, so conversions are offset by two: which 3 picks the
                // action with ordinal 1. An index past the last action throws.
                val action = PdfConvertService.Action.values()[which - 2]

                Analytics.track("Convert PDF", mapOf(
                    "via" to intentAction,
                    "action" to action.analyticsName
                ))

                when {
                    // Signed-in users take this branch for every action, free or premium; guests
                    // take it only for premium actions while PDF tools are available.
                    isSignedIn || (action.isPremium && isPdfToolsAvailable && isGuestMode) -> {
                        // Clearing the listener keeps the dialog's dismiss handler from running
                        // when the redirect closes the dialog.
                        activity.dialog?.setOnDismissListener(null)

                        // The service gets the action ordinal and file path as extras; this runs
                        // only when the redirect is confirmed, and then the activity finishes.
                        val andDo = {
                            activity.startServiceCompat(
                                activity.newIntentForClass(
                                    PdfConvertService::class.java,
                                    "index" to action.ordinal,
                                    "item" to file.path
                                ).setData(null)
                            )

                            activity.finish()
                        }

                        if (viewing)
                            RedirectTarget.TAB.redirect(activity, "PDFS", onOk = andDo)
                        else
                            RedirectTarget.CONVERT.redirect(activity, onOk = andDo)
                    }
                    // This branch is reached only outside guest mode without sign-in, so the
                    // conversion waits for a connection.
                    action.isPremium && isPdfToolsAvailable -> {
                        runIfOnline(
                            activity,
                            true,
                            undoSelectionWhenOffline(madeSelection, activity),
                            startConversionWhenOnline(activity, viewing, action, file)
                        )
                    }
                    else -> {
                        activity.withDialog {
                            activity.startServiceCompat(
                                activity.newIntentForClass(
                                    PdfConvertService::class.java,
                                    "index" to action.ordinal,
                                    "item" to file.path
                                ).setData(null)
                            )

                            EventBus.getDefault().post(drawerItem)
                        }

                        // The file list refreshes straight away and does not wait for the dialog's
                        // action.
                        activity.refreshFiles(viewing)
                    }
                }
            }
        }
    }
}
