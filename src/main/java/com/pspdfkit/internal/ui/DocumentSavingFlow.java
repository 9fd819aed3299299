package com.pspdfkit.internal.ui;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * The purpose of this class is to handle all the different states of showing the save dialog and subsequently saving the document.
 */
public class DocumentSavingFlow {
    @NonNull
    private final PdfDocument document;
    @Nullable
    private final DocumentSharingDialogFactory documentSharingDialogFactory;
    @NonNull
    private final ShareAction shareAction;
    @IntRange(from = 0)
    private final int currentPage;
    @Nullable
    private final String documentName;

    /**
     * Null between onDetach and the next onAttach; entry points read it once into a local and do
     * nothing while it is null.
     */
    @Nullable
    private FragmentActivity activity;
    private boolean isShowingSharingDialog;

    /**
     * Set by each share and never cleared here; once set, attach and detach are forwarded to it
     * instead of restoring the dialog.
     */
    @Nullable
    private DocumentSharingController documentSharingController;

    public DocumentSavingFlow(
            @NonNull FragmentActivity activity, @NonNull PdfDocument document,
            @Nullable DocumentSharingDialogFactory documentSharingDialogFactory,
            @NonNull ShareAction shareAction, @IntRange(from = 0) int currentPage,
            @Nullable String documentName) {
        this.activity = activity;
        this.document = document;
        this.documentSharingDialogFactory = documentSharingDialogFactory;
        this.shareAction = shareAction;
        this.currentPage = currentPage;
        this.documentName = documentName;
    }

    /**
     * Returns the listener for saving options provided by the save dialog.
     */
    @NonNull
    private DocumentSharingDialog.SharingDialogListener getDocumentSharingDialogListener() {
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public void onAccept(@NonNull SharingOptions saveOptions) {
                // If the flow is detached when the user accepts, shareDocument returns early and
                // the chosen options are dropped.
                isShowingSharingDialog = false;
                shareDocument(saveOptions);
            }

            @Override
            public void onDismiss() {
                isShowingSharingDialog = false;
            }
        };
    }

    /**
     * Shares the document using the given options.
     */
    private void shareDocument(@NonNull SharingOptions saveOptions) {
        final FragmentActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        // Replaces any earlier controller, so only the latest share receives attach and detach
        // calls.
        documentSharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, saveOptions);

        Modules.getAnalytics()
                .event("share")
                .addString("action", shareAction.name())
                .send();
    }

    /**
     * Dismisses the saving dialog, if already shown.
     */
    public void dismiss() {
        final FragmentActivity activity = this.activity;
        if (activity == null) {
            return;
        }

        DocumentSharingDialog.hide(activity.getSupportFragmentManager());
    }

    /**
     * Returns the currently active document sharing controller used to fulfil the request.
     */
    @Nullable
    public DocumentSharingController getDocumentSharingController() {
        return documentSharingController;
    }

    public boolean isShowingSharingDialog() {
        return isShowingSharingDialog;
    }

    /**
     * To be called when the parent component is attached for restoring current state.
     *
     * @param activity current activity.
     */
    public void onAttach(@NonNull FragmentActivity activity) {
        // Unlike the print flow, every attach replaces the activity, even if one is already set.
        this.activity = activity;

        // A started share takes precedence; once a controller exists the dialog is not restored on
        // reattach.
        if (documentSharingController != null) {
            documentSharingController.onAttach(activity);
        } else {
            // If we already displayed this dialog, just restore it.
            if (DocumentSharingDialog.isVisible(activity.getSupportFragmentManager())) {
                DocumentSharingDialog.restore(activity.getSupportFragmentManager(), getDocumentSharingDialogListener());
                isShowingSharingDialog = true;
            }
        }
    }

    /**
     * To be called when the parent component is detached.
     */
    public void onDetach() {
        // Cleared before the controller is told, so a late dialog accept finds no activity and
        // does nothing.
        this.activity = null;
        if (documentSharingController != null) {
            documentSharingController.onDetach();
        }
    }

    /**
     * Handles document saving flow. This will show a {@link DocumentSharingDialog} to the user based on which we will present system Apps that can handle the selected save action.
     */
    public void performSave() {
        final FragmentActivity activity = this.activity;
        if (activity == null) {
            return;
        }

        // Without the feature no dialog is shown; the document is shared at once, named by
        // documentName when one is set.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            shareDocument(new SharingOptions(documentName != null ? documentName : ""));
        } else {
            final DocumentSharingDialogConfiguration.Builder documentSharingDialogConfigurationBuilder = new DocumentSharingDialogConfiguration.Builder(activity, shareAction, document, currentPage);
            // A null or empty name leaves the builder's initial name untouched.
            if (!TextUtils.isEmpty(documentName)) {
                documentSharingDialogConfigurationBuilder.initialDocumentName(documentName);
            }
            // The save flow opens with the all-pages choice preselected.
            documentSharingDialogConfigurationBuilder.setSavingFlow(true, activity);
            documentSharingDialogConfigurationBuilder.setInitialPagesSpinnerAllPages(true);

            final BaseDocumentSharingDialog documentSharingDialog;
            if (documentSharingDialogFactory != null) {
                documentSharingDialog = documentSharingDialogFactory.createDocumentSharingDialog();
            } else {
                documentSharingDialog = null;
            }
            // Set before show; cleared by the listener on accept or dismiss.
            this.isShowingSharingDialog = true;
            DocumentSharingDialog.show(documentSharingDialog,
                    activity.getSupportFragmentManager(),
                    documentSharingDialogConfigurationBuilder.build(),
                    getDocumentSharingDialogListener());
        }
    }
}
