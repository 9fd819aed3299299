/*
 * Runs a redaction in a fragment with no layout of its own while a progress dialog is shown, then
 * hands the result to the hosting PDF UI. The companion functions set the document and an optional
 * target URI on a new instance before adding it under a fixed tag. onCreate then either saves the
 * document in place with redactions applied or writes a redacted copy to the URI. The result
 * handlers wait on hasPdfUiSubject, which onStart and onStop drive, before touching currentPdfUi
 * on the main thread. They finish with removeFromActivity, which clears the fields, removes the
 * fragment and, unless an error dialog replaced it, dismisses the progress dialog.
 */
package com.pspdfkit.internal.ui.redaction

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.DocumentDescriptor
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUi
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.FileNotFoundException
import java.io.OutputStream
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer

/**
 * Fragment responsible for performing a redaction while showing a progress dialog.
 */
internal class RedactionProcessorFragment : Fragment() {

    /**
     * onStart publishes true, also when it found no PdfUi (currentPdfUi stays null then), and
     * onStop publishes false. The result handlers in reopenDocument, showDocumentInNewTab and
     * showErrorDialog subscribe to this, so they act on a host UI that is currently started.
     */
    private val hasPdfUiSubject = BehaviorSubject.create<Boolean>()
    /**
     * Set in onStart from the activity or its first PdfUiFragment, and cleared in onStop, so it is
     * null whenever the host is stopped.
     */
    private var currentPdfUi: PdfUi? = null
    /**
     * Only showRedactionFragment sets this, before the fragment is committed. An instance the
     * framework creates on its own therefore has null here and removes itself in onCreate or
     * onStart.
     */
    private var document: InternalPdfDocument? = null
    /**
     * Null means the redaction happens in place; otherwise the redacted copy is written to this
     * URI.
     */
    private var targetUri: Uri? = null
    /**
     * Kept separately from currentPdfUi because showErrorDialog needs an Activity to show the
     * error dialog.
     */
    private var hostingActivity: Activity? = null

    /**
     * One instance serves the whole lifecycle: the progress dialog is shown from onCreateView, the
     * error reuses it, and removeFromActivity dismisses it.
     */
    private val progressDialog = DocumentEditorProgressDialog()

    /**
     * Saves with redactions applied, then opens a fresh document from the same sources so the UI
     * receives the redacted content rather than the instance that was saved.
     */
    private fun performRedactionInCurrentDocument(document: InternalPdfDocument) {
        val documentSaveOptions = document.getDefaultDocumentSaveOptions(false)
        documentSaveOptions.setApplyRedactions(true)
        document.saveAsync(documentSaveOptions)
            .r0 {
                // Propagate a new document created from the old sources.
                return@r0 PdfDocumentLoader.openDocumentsAsync(
                    requireContext(),
                    document.documentSources,
                )
            }
            .r0 { reopenedDocument: PdfDocument -> Single.just(reopenedDocument) }
            .O1(Schedulers.io())
            .L1(
                Consumer {
                    // The cast matches reopenDocument's parameter type and assumes the loader
                    // returned an InternalPdfDocument.
                    reopenDocument(it as InternalPdfDocument)
                },
                Consumer {
                    // Failures in either the save or the reopen arrive here, and the user sees the
                    // same error dialog.
                    PdfLog.w(
                        LOG_TAG,
                        it,
                        "Document couldn't be redacted.",
                    )
                    showErrorDialog()
                },
            )
    }

    /**
     * The output stream is opened inside defer, so the file is opened only when the work runs. A
     * FileNotFoundException becomes an error that goes to the second handler instead of being
     * thrown from the caller.
     */
    private fun performRedactionToNewFile(document: PdfDocument, targetUri: Uri) {
        io.reactivex.rxjava3.core.Completable.defer {
            val targetStream: OutputStream? = try {
                // Mode "w" opens the target for writing, so existing content at that URI is
                // overwritten by the redacted copy.
                requireContext().contentResolver.openOutputStream(targetUri, "w")
            } catch (e: FileNotFoundException) {
                return@defer io.reactivex.rxjava3.core.Completable.error(e)
            }
            targetStream?.let {
                PdfProcessor.processDocumentAsync(
                    PdfProcessorTask.fromDocument(document).applyRedactions(),
                    it,
                ).W3()
                    .M0()
            }
        }
            .a1(Schedulers.io())
            .X0(
                {
                    // The redacted copy is shown by its URI; the original document only supplies
                    // its password.
                    showDocumentInNewTab(document, targetUri)
                },
                Consumer {
                    PdfLog.w(
                        LOG_TAG,
                        it,
                        "Document couldn't be redacted.",
                    )
                    showErrorDialog()
                },
            )
    }

    /**
     * Clearing document and targetUri first stops onStart from acting on stale work. isAdded
     * guards the remove transaction for a fragment that is already detached.
     */
    private fun removeFromActivity(dismissDialog: Boolean = true) {
        document = null
        targetUri = null
        if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
        // Passed as false only by showErrorDialog when the error was shown on this same dialog
        // instance, so dismissing would hide the error.
        if (dismissDialog) {
            progressDialog.dismiss()
        }
    }

    /**
     * Swaps the reopened document into the UI only once hasPdfUiSubject reports true, then removes
     * the fragment. This keeps the progress dialog up until the swap is done.
     */
    private fun reopenDocument(document: InternalPdfDocument) {
        hasPdfUiSubject
            .j2 { it == true }
            .d2(0L)
            .W1(Schedulers.computation())
            .o1(AndroidSchedulers.mainThread())
            .T1(
                Consumer {
                    currentPdfUi?.apply {
                        if (it) {
                            // pageIndex is read before setDocument and written back afterwards, so
                            // the reader stays on the page they were viewing. For example, page 4
                            // stays page 4 after redaction.
                            val pagePosition = pageIndex
                            documentCoordinator.setDocument(DocumentDescriptor.fromDocument(document))
                            pageIndex = pagePosition
                        }
                    }
                    // Only dismiss after the document has been reopened.
                    removeFromActivity()
                },
                Consumer {
                    PdfLog.w(
                        LOG_TAG,
                        it,
                        "Document couldn't be redacted.",
                    )
                    showErrorDialog()
                },
                {
                    // The third handler also removes the fragment, so the progress dialog is
                    // dismissed on this path as well.
                    removeFromActivity()
                },
            )
    }

    /**
     * Opens the redacted copy as a second document in the UI, leaving the original document open.
     */
    private fun showDocumentInNewTab(document: PdfDocument, uri: Uri) {
        hasPdfUiSubject
            .j2 { it == true }
            .d2(0L)
            .W1(Schedulers.computation())
            .o1(AndroidSchedulers.mainThread())
            .T1(
                Consumer {
                    currentPdfUi?.apply {
                        if (it) {
                            val descriptor = DocumentDescriptor.fromUri(
                                uri,
                                document.documentSource.password,
                            )
                            // The descriptor is added and then made visible, so the new copy
                            // becomes the shown document.
                            documentCoordinator.addDocument(descriptor)
                            documentCoordinator.setVisibleDocument(descriptor)
                        }
                    }
                    removeFromActivity()
                },
                Consumer {
                    PdfLog.w(
                        LOG_TAG,
                        it,
                        "Document couldn't be redacted.",
                    )
                    showErrorDialog()
                },
                {
                    removeFromActivity()
                },
            )
    }

    /**
     * Replaces the progress dialog with a failure message when a started PdfUi and an activity are
     * both present.
     */
    private fun showErrorDialog() {
        hasPdfUiSubject
            .j2 { it == true }
            .d2(0L)
            .W1(Schedulers.computation())
            .o1(AndroidSchedulers.mainThread())
            .T1(
                Consumer {
                    currentPdfUi?.apply {
                        hostingActivity?.let { activity ->
                            if (it) {
                                progressDialog
                                    .showErrorDialog(
                                        activity,
                                        R.string.pspdf__redaction_apply_dialog_failed,
                                    )
                            }
                        }
                    }
                    // With a PdfUi the error was shown through the same progressDialog instance, so
                    // it is not dismissed; without one nothing replaced the progress dialog.
                    removeFromActivity(currentPdfUi == null)
                },
                Consumer {
                    // If waiting for the host fails, the fragment is removed anyway so the
                    // progress dialog does not stay up.
                    removeFromActivity()
                },
                {
                    removeFromActivity()
                },
            )
    }

    /**
     * Starts the redaction once. retainInstance keeps the instance and its fields across
     * configuration changes, and onCreate is not called again for a retained fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true

        val currentDocument = document ?: run {
            removeFromActivity()
            return
        }

        // showForOverwritingDocument leaves targetUri null and redacts in place;
        // showForRedactingToNewDocument sets it and writes a copy.
        if (targetUri != null) {
            performRedactionToNewFile(
                currentDocument,
                targetUri!!,
            )
        } else {
            performRedactionInCurrentDocument(currentDocument)
        }
    }

    /**
     * Serves only as the point where the progress dialog is shown. The fragment has no layout, so
     * the base implementation's result is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        progressDialog.showIndeterminateProgressDialog(
            requireContext(),
            R.string.pspdf__redaction_redacting,
        )
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The cast assumes the host is a FragmentActivity and throws if it is not.
        val activity = context as FragmentActivity
        hostingActivity = activity

        if (activity is PdfActivity) {
            currentPdfUi = activity as PdfUi
            hasPdfUiSubject.onNext(true)
        }

        if (currentPdfUi == null) {
            // We didn't find a PdfActivity, let's look for any other PdfUi
            currentPdfUi = activity.supportFragmentManager.fragments.firstOrNull {
                it is PdfUiFragment
            } as PdfUiFragment?
            // Published even without a PdfUi, so the result handlers still dismiss and remove.
            hasPdfUiSubject.onNext(true)
        }

        // Covers an instance whose work already finished or was never given a document.
        if (document == null) {
            // We don't have a document anymore, nothing to work with.
            removeFromActivity()
        }
    }

    /**
     * Publishing false makes the pending handlers wait until the next onStart. The references are
     * dropped so nothing acts on a stopped host.
     */
    override fun onStop() {
        super.onStop()
        hasPdfUiSubject.onNext(false)
        currentPdfUi = null
        hostingActivity = null
    }

    companion object {
        private const val LOG_TAG = "PSPDF.RedactProcessFrag"

        /**
         * The same tag is used to add the fragment and to detect a redaction already in progress.
         */
        private const val FRAGMENT_TAG = "RedactionProcessorFragment"

        private fun isRedactionOngoing(activity: AppCompatActivity): Boolean {
            return activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) != null
        }

        private fun showRedactionFragment(
            activity: AppCompatActivity,
            document: InternalPdfDocument,
            targetUri: Uri? = null,
        ) {
            // Only one redaction runs per activity; a second request while one is running is
            // ignored without notice.
            if (isRedactionOngoing(activity)) {
                return
            }

            val fragment = RedactionProcessorFragment()
            // The fields are assigned before commit so onCreate already sees them when the
            // fragment is attached.
            fragment.document = document
            fragment.targetUri = targetUri

            activity.supportFragmentManager
                .beginTransaction()
                .add(fragment, FRAGMENT_TAG)
                .commit()
        }

        /**
         * Starts the fragment, redacting the document in place.
         */
        fun showForOverwritingDocument(activity: AppCompatActivity, document: InternalPdfDocument) {
            showRedactionFragment(activity, document)
        }

        /**
         * Starts the fragment, writing a redacted copy to targetUri and opening it next to the
         * original document.
         */
        fun showForRedactingToNewDocument(
            activity: AppCompatActivity,
            document: InternalPdfDocument,
            targetUri: Uri,
        ) {
            showRedactionFragment(activity, document, targetUri)
        }
    }
}
