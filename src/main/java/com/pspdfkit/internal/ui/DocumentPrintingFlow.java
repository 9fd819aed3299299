package com.pspdfkit.internal.ui;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.printing.PrintOptionsProvider;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.ui.dialog.BaseDocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

/**
 * The purpose of this class is to handle all the different states of showing the print dialog and subsequently printing the document.
 */
public class DocumentPrintingFlow {
    @NonNull
    private final PdfDocument document;
    @Nullable
    private final DocumentPrintDialogFactory documentPrintDialogFactory;
    @Nullable
    private final PrintOptionsProvider printOptionsProvider;
    @IntRange(from = 0)
    private final int currentPage;
    @Nullable
    private final String customDocumentName;

    /**
     * Null between onDetach and the next onAttach; every public entry point reads it once into a
     * local and does nothing while it is null.
     */
    @Nullable
    private FragmentActivity activity;
    /**
     * Set just before the dialog is shown and cleared by either listener callback; it stays false
     * when a provider supplies options and printing starts without a dialog.
     */
    private boolean isShowingPrintDialog;

    public DocumentPrintingFlow(
            @NonNull FragmentActivity activity, @NonNull PdfDocument document,
            @Nullable DocumentPrintDialogFactory documentPrintDialogFactory,
            @Nullable PrintOptionsProvider printOptionsProvider, @IntRange(from = 0) int currentPage,
            @Nullable String customDocumentName) {
        this.activity = activity;
        this.document = document;
        this.documentPrintDialogFactory = documentPrintDialogFactory;
        this.printOptionsProvider = printOptionsProvider;
        this.currentPage = currentPage;
        this.customDocumentName = customDocumentName;
    }

    /**
     * Returns the listener for printing options provided by the print dialog.
     *
     * @param activity current activity.
     * @return a listener for printing.
     */
    @NonNull
    private DocumentPrintDialog.PrintDialogListener getPrintDialogListener(@NonNull FragmentActivity activity) {
        // Both callbacks clear the flag first, so it is already false when printing starts or the
        // dialog goes away.
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public void onAccept(@NonNull PrintOptions printOptions) {
                isShowingPrintDialog = false;
                DocumentPrintManager.get().print(activity, document, printOptions);

                Modules.getAnalytics()
                        .event("print")
                        .addString("processing_mode", printOptions.getAnnotationProcessingMode().name())
                        .send();
            }

            @Override
            public void onDismiss() {
                isShowingPrintDialog = false;
            }
        };
    }

    /**
     * Dismisses the print dialog, if already shown.
     */
    public void dismiss() {
        final FragmentActivity activity = this.activity;
        if (activity == null) {
            return;
        }

        DocumentPrintDialog.hide(activity.getSupportFragmentManager());
    }

    public boolean isShowingPrintDialog() {
        return isShowingPrintDialog;
    }

    /**
     * To be called when the parent component is attached for restoring current state.
     *
     * @param activity current activity.
     */
    public void onAttach(@NonNull FragmentActivity activity) {
        // The constructor already sets the activity, so an attach is ignored until onDetach has
        // cleared it; the first activity stays in use.
        if (this.activity != null) {
            return;
        }
        this.activity = activity;

        // If we already displayed this dialog, just restore it.
        if (DocumentPrintDialog.isVisible(activity.getSupportFragmentManager())) {
            // A new listener is built for this activity, since each listener closes over the
            // activity it was created with and prints through it.
            DocumentPrintDialog.restore(activity.getSupportFragmentManager(), getPrintDialogListener(activity));
            isShowingPrintDialog = true;
        }
    }

    /**
     * To be called when the parent component is detached.
     */
    public void onDetach() {
        this.activity = null;
    }

    /**
     * Handles document printing flow. This will either use currently set {@link PrintOptionsProvider} to print
     * the document or show a {@link DocumentPrintDialog} to the user, based on which we will present the system
     * defined print dialog.
     */
    public void performPrint() {
        final FragmentActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        // Checked before the provider is asked, so neither the direct path nor the dialog path can
        // print without the feature; this throws instead of returning quietly.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            throw new InvalidPSPDFKitLicenseException(
                    "Your current license does not allow creation of new PDF documents. This is mandatory for printing to work!");
        }

        // First check if client code wants to pass in their own print options for printing.
        if (printOptionsProvider != null) {
            // No options, meaning we have to show the print dialog.
            final PrintOptions printOptions = printOptionsProvider.createPrintOptions(document, currentPage);
            // A null result from the provider falls through to the dialog below.
            if (printOptions != null) {
                DocumentPrintManager.get().print(this.activity, document, printOptions);
                return;
            }
        }

        final BaseDocumentPrintDialog documentPrintDialog;
        if (documentPrintDialogFactory != null) {
            documentPrintDialog = documentPrintDialogFactory.createDocumentPrintDialog();
        } else {
            documentPrintDialog = null;
        }
        // Set before show so the flag is already true while the dialog is being added; the
        // listener clears it again.
        isShowingPrintDialog = true;
        // A custom name, when given, is used instead of the title taken from the document.
        DocumentPrintDialog.show(documentPrintDialog,
                this.activity,
                this.activity.getSupportFragmentManager(),
                currentPage, document.getPageCount(),
                customDocumentName != null ? customDocumentName : PresentationUtils.getDocumentTitle(this.activity, document),
                getPrintDialogListener(this.activity));
    }
}
