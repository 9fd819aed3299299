/*
 * Decides what to do with the file or files that FileConversionActivity was opened with, after
 * first waiting for the remote configuration. When several files are shared without a single URI,
 * it checks their MIME types, copies them on the IO dispatcher, and then either asks for an
 * upgrade or imports them. Otherwise it copies the one file into the cache and records its
 * original external path. It then acts by extension: office formats go to ConvertToPdfService,
 * PDFs get an option dialog, and anything else is rejected. The copied file is deleted when the
 * activity has died, when the format is unsupported, or when the dialog closes without a choice.
 */
package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.awaitInitialization
import com.dorderio.app.utilities.isPdfAnnotatable
import com.dorderio.app.utilities.fileCacheFolder
import com.dorderio.app.utilities.importFiles
import com.dorderio.app.utilities.isInTrial
import com.dorderio.app.utilities.canUsePdfTools as isPdfToolsEnabled
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.isTrustedReferrer
import com.dorderio.app.utilities.pdfEditActionText
import com.dorderio.app.utilities.promptUpgrade
import com.dorderio.app.utilities.requireSignIn
import com.dorderio.app.utilities.test.pdfActions
import com.dorderio.core.base.localizedString
import com.dorderio.core.base.putNullableString
import com.dorderio.core.util.copyFileFromIntent
import com.dorderio.core.util.deleteFile
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.createListDialog
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

/**
 * Handles a single file or several shared files that were opened in [FileConversionActivity].
 */
class FileConversionActivityHandleFile(
    private val uri: Uri?, private val multiShare: Boolean, private val intent: Intent, private val activity: FileConversionActivity,
    private val referrer: String, private val userPrefs: SharedPreferences, private val intentAction: String, private val viewing: Boolean,
    private val drawerItem: DrawerItem?
) {

    suspend fun invokeSuspend() {
        // Wait for the configuration before deciding how to handle the file
        Dorderio.configRepository.fetch()

        // Several files shared at once, for example from a multi-select share dialog
        if (uri == null && multiShare && (intent.clipData?.itemCount ?: 0) > 1) {
            // The condition above already needs more than one clip item. This reads clipData again
            // only to get a non-null value.
            val clipData = intent.clipData ?: return

            // Without a clip description the list is empty. With PDF tools enabled, that empty
            // list passes the check below. Without PDF tools, it fails, because the first type is
            // null rather than application/pdf.
            val mimeTypes = if (clipData.description != null)
                (0 until clipData.description.mimeTypeCount).map { clipData.description.getMimeType(it) }
            else
                emptyList()

            val unsupported = if (isPdfToolsEnabled()) {
                mimeTypes.firstOrNull() != "*/*" && mimeTypes.any { t -> t != "application/pdf" && !t.startsWith("image") }
            } else {
                mimeTypes.size > 1 || mimeTypes.firstOrNull() != "application/pdf"
            }

            if (unsupported) {
                // The message is the font-file text with "TTF" replaced by "PDF". If a translation
                // lacks that literal, it is shown unchanged.
                activity.toast(localizedString(R.string.please_select_a_ttf_file).replace("TTF", "PDF"))
                activity.finish()
                return
            }

            // The return inside run leaves invokeSuspend itself, not just the lambda. A single
            // item without a URI therefore aborts the whole share.
            val uriList = (0 until clipData.itemCount).map { index ->
                clipData.getItemAt(index)?.uri ?: run {
                    activity.toast(R.string.unsupported_file_format)
                    activity.finish()
                    return
                }
            }

            // Maps each copied file to the external path it came from. The insertion order keeps
            // the order in which the files were shared.
            val filesAndInaccessibleExternalPaths = LinkedHashMap<File, String>()

            // The copying runs on the IO dispatcher. A true result ends handling here.
            if (withContext(ioDispatcher) { activity.handleFileMultiSelection(uriList, referrer, filesAndInaccessibleExternalPaths) })
                return

            // The first callback finishes the activity. The second passes the collected files to
            // onFilesSelected.
            if (!isPremium() && !isInTrial() && isPdfToolsEnabled()) {
                activity.promptUpgrade(
                    true,
                    { activity.finish() },
                    { activity.onFilesSelected(viewing, filesAndInaccessibleExternalPaths, intentAction) }
                )
                return
            }

            // The activity only continues when importFiles reports success.
            if (activity.importFiles(filesAndInaccessibleExternalPaths, intentAction, userPrefs))
                activity.continueWithFiles(false)
            else
                activity.finish()
            return
        }

        // Copy the opened file so that it can be converted or shown
        val folder = activity.fileCacheFolder()
        // The activity's cache directory is passed on as the fallback target for the copy.
        val fallbackFolder = activity.cacheDir
        val (file, inaccessibleExternalPath) = activity.copyFileFromIntent(
            intent,
            folder = folder,
            canReadExternalStorage = activity.isTrustedReferrer(referrer),
            keepName = true,
            onUnsupported = { },
            onCopied = { _ ->
                Analytics.track(if (viewing) "View file" else "Open file", mapOf("via" to (referrer ?: intentAction)))
            },
            fallbackFolder = fallbackFolder,
            onError = { }
        )

        // The key is built from the copy's path, so the original external path can later be looked
        // up from the cached file.
        if (activity.isAlive() && file != null && inaccessibleExternalPath != null)
            userPrefs.putNullableString("prefsKeyOriginalPathForPath_${file.path}", inaccessibleExternalPath)

        // If the activity died during the copy, the copy is removed and nothing else runs.
        if (!activity.isAlive()) {
            if (file != null)
                file.deleteFile()

            return
        }

        if (file == null) {
            activity.toast(R.string.the_selected_file_seems_to_be_missing)
            activity.finish()
            return
        }

        // The match is case-sensitive, so a file named "report.DOCX" falls into the unsupported
        // branch.
        when (file.extension) {
            "ai", "doc", "docx", "ppt", "pptx" -> {
                // For example, "pptx" becomes PPTX. valueOf throws if Format has no constant with
                // that name.
                val type = ConvertToPdfService.Format.valueOf(file.extension.uppercase())

                Analytics.track("Convert $type", mapOf("via" to intentAction))

                // Premium users start the conversion at once. Everyone else goes through
                // requireSignIn, and only that path also passes the ordinal of drawerItem when it
                // is present.
                if (isPremium()) {
                    activity.startServiceCompat(activity.intentFor<ConvertToPdfService>(
                        "index" to type.ordinal,
                        "item" to file.path
                    ).setData(null))
                } else {
                    activity.requireSignIn {
                        val b = Bundle()
                        b.putInt("index", type.ordinal)
                        b.putString("item", file.path)

                        drawerItem?.let { b.putInt("activeItem", it.ordinal) }

                        activity.startServiceCompat(
                            Intent(activity, ConvertToPdfService::class.java)
                                .putExtras(b).setData(null)
                        )
                    }
                }

                // Progress is shown straight away in both branches, even while sign-in is still
                // pending.
                activity.showProgress(viewing, PdfConvertService.Action.MERGE_PDF.isEnabled() && isPdfToolsEnabled())
            }
            "pdf" -> {
                // The click callback and the dismiss listener share this flag. It is set before
                // onPdfActionSelected runs, so a dismissal that follows a choice keeps the file.
                val madeSelection = Ref.BooleanRef()

                awaitInitialization()

                // Opening options first, followed by all PDF conversion actions
                activity.createListDialog(localizedString(R.string.select_an_option), listOf(
                    localizedString(pdfEditActionText()),
                    localizedString(if (isPdfAnnotatable) R.string.view_annotate_sign else R.string.view)
                ) + PdfConvertService.Action.values().map { it.label() }) { index ->
                    madeSelection.element = true
                    // Index 0 is the edit action and index 1 is view. Indices from 2 upward follow
                    // PdfConvertService.Action.values() in order.
                    activity.onPdfActionSelected(
                        index,
                        file,
                        userPrefs,
                        inaccessibleExternalPath,
                        intentAction,
                        intent,
                        viewing,
                        drawerItem
                    )
                }.showSafely()?.apply {
                    // This and the dismiss listener are only set up when showSafely returns a
                    // dialog.
                    pdfActions.actionList.set(findViewById<View>(androidx.appcompat.R.id.select_dialog_listview))

                    setOnDismissListener { onDismiss(madeSelection, file, activity, it) }
                }
            }
            else -> {
                // Rejected files are deleted before the activity closes.
                activity.toast(R.string.unsupported_file_format)

                file.deleteFile()

                activity.finish()
            }
        }
    }

    companion object {
        /**
         * Deletes the copied file and closes the activity when the dialog is dismissed without a selection.
         */
        private fun onDismiss(madeSelection: Ref.BooleanRef, file: File, activity: FileConversionActivity, dialog: DialogInterface) {
            if (!madeSelection.element) {
                file.deleteFile()
                activity.finish()
            }
        }
    }
}
