/*
 * A tour page that starts a document import, either as a PDF or converted from another format, and
 * reacts to app events posted to it. On the first page with import enabled it wires the import
 * buttons; otherwise it binds the terms and font-rights check boxes to stored preferences. A file
 * selection either starts ConvertToPdfService with the chosen format or opens the file directly,
 * and images picked in the image-conversion flow go to useMedia. A view id kept in pendingViewId
 * is clicked after permission request 5002 is granted, at once if the activity is running, else on
 * the next onResume.
 */
package com.dorderio.app.fragments.tour

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.dorderio.app.Screen
import com.dorderio.app.ViewIds
import com.dorderio.app.activity.ClickHandler
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.editor.CheckedChangeHandler
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Event
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.convertAndOpenDocument
import com.dorderio.app.utilities.hasPdfEditor
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isPdfImportEnabled
import com.dorderio.app.utilities.isPdfTermsSkipped
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.app.utilities.useMedia
import com.dorderio.core.base.applyWindowInsets
import com.dorderio.core.base.contrastTextColor
import com.dorderio.core.base.isFlagSet
import com.dorderio.core.base.usesContrastText
import com.dorderio.core.fragment.TourPage
import com.dorderio.core.util.contentView
import com.dorderio.core.util.isCancelled
import com.dorderio.core.util.lowerCaseName
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toast
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextView
import com.dorderio.pdf.R
import org.jetbrains.anko.intentFor

class PdfTour : TourPage() {
    companion object {
        const val DEFAULT_ID = 0

        /**
         * A null format is logged with the action "edit_pdf".
         */
        fun logRequestFileEvent(format: ConvertToPdfService.Format?) {
            Analytics.track("Request file for", mapOf("action" to "edit_${format?.lowerCaseName ?: "pdf"}"))
        }
    }

    /**
     * Holds views from the current view hierarchy, so it must be emptied when that hierarchy is
     * destroyed, which onDestroyView does.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Kept so a new highlight can cancel one still running before it starts again.
     */
    var termsAnimator: ObjectAnimator? = null
    /**
     * Read when a file arrives; null means the file is not sent to ConvertToPdfService.
     */
    var selectedFormat: ConvertToPdfService.Format? = null
    /**
     * Id of a view whose click is replayed once permission request 5002 is granted.
     */
    var pendingViewId: Int? = null
    /**
     * Set when permission was granted while the activity was not running; onResume reads it and
     * then resets it.
     */
    var pendingClick = false

    override val name: String
        get() = "PDF"

    override val screen: Screen
        get() = Screen.TOUR_PDF

    /**
     * Only found views are cached, so a missing id or an absent view returns null and is looked up
     * again on the next call.
     */
    fun findCachedView(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    @SuppressLint("SetTextI18n")
    fun setupImportButton(button: Button, format: ConvertToPdfService.Format?) {
        if (usesContrastText)
            button.setTextColor(contrastTextColor(button))

        // The first argument is true only for a given format when the user is not premium and the
        // format needs sign-in or no PDF editor is present. The plain PDF button, with a null
        // format, always gets false. Example: DOC, premium false, requiresSignIn false,
        // hasPdfEditor true gives false.
        button.setOnClickListener(ImportButtonClickListener(format != null && !isPremium() && (format.requiresSignIn || !hasPdfEditor()), this, format, button))
    }

    override fun onEventMainThread(event: Event) {
        // Events are dispatched by their type string; any other type is ignored.
        when (event.type) {
            "cmdHighlightPdfTermsCheckBox" -> (findCachedView(ViewIds.cbTerms) as CheckBox?)?.let { termsCheckBox ->
                termsAnimator?.cancel()

                // Reset
                termsCheckBox.scaleX = 1f
                termsCheckBox.scaleY = 1f

                // Scales to 1.2 over 200 ms, then one reversed repeat returns it to 1, a pulse of
                // about 400 ms.
                termsAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    termsCheckBox,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.2f)
                ).apply {
                    duration = 200
                    repeatCount = 1
                    repeatMode = ValueAnimator.REVERSE
                }

                termsAnimator!!.start()
            }
            "cmdNotifyProUnlocked" -> {
                (findCachedView(ViewIds.tvDisclaimer) as TextView?)?.visibility = View.GONE
                (findCachedView(ViewIds.tvTitle) as TextView?)?.setText(R.string.annotate_and_sign_or_edit_everything_in_your_documents)
            }
            "cmdFileSelected" -> {
                // Only the page instance named as recipient handles the selection; other pages
                // ignore it.
                if (event.recipientHash == hashCode()) {
                    // Data that is not a Uri makes this cast throw.
                    val uri: Uri = event.data as Uri

                    val format = selectedFormat

                    if (format != null) {
                        Analytics.track("Open file", mapOf("via" to "import_screen", "extension" to format.toString()))

                        activity?.let {
                            // The format travels as its ordinal under "index", which depends on
                            // the order in which Format's constants are declared; the file goes as
                            // the intent data.
                            it.startServiceCompat(it.intentFor<ConvertToPdfService>("index" to format.ordinal).setData(uri))
                        }
                    } else {
                        // With no format set, import-enabled builds convert and open the file and
                        // log the extension it reports; otherwise it is opened as a PDF.
                        if (isPdfImportEnabled) {
                            convertAndOpenDocument(uri, "import_screen") { extension ->
                                Analytics.track("Open file", mapOf("via" to "import_screen", "extension" to extension))
                            }
                        } else {
                            toolbarActivity?.openPdf(uri)
                        }
                    }
                }
            }
            "cmdBrandKitElementSelected" -> {
                when (event.flow) {
                    // Data that is not a BrandKitImage is skipped by the safe cast.
                    MediaPickingFlow.CONVERT_IMAGE -> (event.data as? BrandKitImage)?.let { brandKitResource ->
                        useMedia(brandKitResource.toMedia())
                    }
                    else -> {}
                }
            }
            "cmdMediaSelected" -> {
                when (event.flow) {
                    // Throws if a CONVERT_IMAGE event carries no media.
                    MediaPickingFlow.CONVERT_IMAGE -> useMedia(event.media!!)
                    else -> {}
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        contentView()?.applyWindowInsets()

        // These non-null casts throw if the layout lacks any of the import buttons.
        if (isPdfImportEnabled && position == 0) {
            (findCachedView(ViewIds.bImport) as Button).setOnClickListener(ClickHandler(24))

            // The plain PDF button passes a null format, so its selected file is not sent for
            // conversion.
            setupImportButton(findCachedView(ViewIds.bImportPdf) as Button, null)
            setupImportButton(findCachedView(ViewIds.bImportAi) as Button, ConvertToPdfService.Format.AI)
            setupImportButton(findCachedView(ViewIds.bImportDoc) as Button, ConvertToPdfService.Format.DOC)
            setupImportButton(findCachedView(ViewIds.bImportPpt) as Button, ConvertToPdfService.Format.PPT)
            setupImportButton(findCachedView(ViewIds.bImportPng) as Button, ConvertToPdfService.Format.PNG)
            setupImportButton(findCachedView(ViewIds.bImportJpg) as Button, ConvertToPdfService.Format.JPG)
            setupImportButton(findCachedView(ViewIds.bImportDocx) as Button, ConvertToPdfService.Format.DOCX)
            setupImportButton(findCachedView(ViewIds.bImportPptx) as Button, ConvertToPdfService.Format.PPTX)
        } else {
            // Safe casts leave a box null when the layout lacks it; every later step checks for
            // that.
            val termsCheckBox = view?.findViewById<View>(R.id.cbTerms) as? CompoundButton
            val confirmedAllRights = view?.findViewById<View>(R.id.cbConfirmedAllRights) as? CompoundButton

            // The boxes, possibly null, are handed to importPdf's check box holders.
            importPdf.checkBox.confirmTerms.set(termsCheckBox)
            importPdf.checkBox.confirmAllFontRights.set(confirmedAllRights)

            // Hidden boxes are still restored and get listeners below.
            if (isPdfTermsSkipped || !isSignedIn) {
                termsCheckBox?.visibility = View.GONE
                confirmedAllRights?.visibility = View.GONE
            }

            if (termsCheckBox != null)
                // Stored acceptance only ever checks the box; it never unchecks it.
                if (userPreferences.isFlagSet("prefsKeyAcceptedPdfTerms"))
                    termsCheckBox.isChecked = true

            if (confirmedAllRights != null) {
                if (userPreferences.isFlagSet("prefsKeyHasAllFuturePdfFontsRights")) {
                    confirmedAllRights.isChecked = true

                    // The longer text appears only if the terms box is already checked at this
                    // point.
                    if (termsCheckBox?.isChecked == true)
                        confirmedAllRights.setText(R.string.i_have_the_rights_to_use_all_fonts_in_all_pdf_files_etc)
                }
            }

            // Listeners are attached after restoring the checked states, so those restores do not
            // invoke the handlers.
            termsCheckBox?.setOnCheckedChangeListener(CheckedChangeHandler(1))
            confirmedAllRights?.setOnCheckedChangeListener(CheckedChangeHandler(2))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            5002 -> {
                when {
                    // On cancel the pending id is kept.
                    grantResults.isCancelled() -> toast(R.string.request_cancelled)
                    grantResults.isNotEmpty() && toolbarActivity?.isRunning() == true -> {
                        pendingViewId?.let {
                            // Cleared before clicking so the click cannot replay it a second time.
                            pendingViewId = null
                            view?.findViewById<View>(it)?.callOnClick()
                        }
                    }
                    // Click the pending view once the page is resumed
                    grantResults.isNotEmpty() -> pendingClick = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Clicks the pending view only when a grant arrived while the activity was not running.
        if (pendingClick) {
            pendingViewId?.let {
                view?.findViewById<View>(it)?.callOnClick()
                pendingViewId = null
            }
        }

        // Reset on every resume, even with no pending view, so the flag never carries over.
        pendingClick = false
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so a recreated view is looked up fresh.
        clearViewCache()
    }
}
