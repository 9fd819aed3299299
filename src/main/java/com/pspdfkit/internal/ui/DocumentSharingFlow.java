/*
 * Runs one share request for a PDF document from an activity. performShare either gives options
 * straight to DocumentSharingManager or shows a DocumentSharingDialog, and the dialog's listener
 * later calls shareDocument. onAttach and onDetach swap the activity reference in and out, and
 * each public entry point returns early while it is null. After a share starts, the returned
 * DocumentSharingController is kept and receives the same attach and detach calls. The two
 * constructors choose between a plain ShareAction and a specific ShareTarget, and that choice
 * decides which sharing overload shareDocument uses.
 */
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
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.document.sharing.SharingOptionsProvider;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * The purpose of this class is to handle all the different states of showing the sharing dialog and subsequently sharing the document.
 */
public class DocumentSharingFlow {
    @NonNull
    private final PdfDocument document;
    @Nullable
    private final DocumentSharingDialogFactory documentSharingDialogFactory;
    @Nullable
    private final SharingOptionsProvider sharingOptionsProvider;
    @NonNull
    private final ShareAction shareAction;
    @IntRange(from = 0)
    private final int currentPage;
    @Nullable
    private final String documentName;
    /**
     * Null when built with the ShareAction constructor. When set, shareDocument shares to this
     * target's package, and shareAction holds the target's own action.
     */
    @Nullable
    private final ShareTarget shareTarget;

    /**
     * Null between onDetach and onAttach. Methods read it into a local and skip all work while
     * detached, so a dialog accepted while detached shares nothing.
     */
    @Nullable
    private FragmentActivity activity;
    /**
     * Set to true just before the dialog is shown or restored, and cleared by either listener
     * callback. dismiss() does not touch it; it only changes when the dialog reports back.
     */
    private boolean isShowingSharingDialog;

    /**
     * Replaced by every shareDocument call and never cleared. Once it is non-null, onAttach hands
     * the activity to it instead of looking for a visible dialog to restore.
     */
    @Nullable
    private DocumentSharingController documentSharingController;

    public DocumentSharingFlow(
            @NonNull FragmentActivity activity, @NonNull PdfDocument document,
            @Nullable DocumentSharingDialogFactory documentSharingDialogFactory,
            @Nullable SharingOptionsProvider sharingOptionsProvider,
            @NonNull ShareAction shareAction, @IntRange(from = 0) int currentPage,
            @Nullable String documentName) {
        this.activity = activity;
        this.document = document;
        this.documentSharingDialogFactory = documentSharingDialogFactory;
        this.sharingOptionsProvider = sharingOptionsProvider;
        this.shareAction = shareAction;
        this.currentPage = currentPage;
        this.documentName = documentName;
        // No target here, so shareDocument takes the action-only branch and the analytics event
        // carries no package name.
        this.shareTarget = null;
    }

    public DocumentSharingFlow(
            @NonNull FragmentActivity activity, @NonNull PdfDocument document,
            @Nullable DocumentSharingDialogFactory documentSharingDialogFactory,
            @Nullable SharingOptionsProvider sharingOptionsProvider,
            @NonNull ShareTarget shareTarget, @IntRange(from = 0) int currentPage,
            @Nullable String documentName) {
        this.activity = activity;
        this.document = document;
        this.documentSharingDialogFactory = documentSharingDialogFactory;
        this.sharingOptionsProvider = sharingOptionsProvider;
        // The action is taken from the target so that the dialog configuration built in
        // performShare uses the same action that the target will receive.
        this.shareAction = shareTarget.getShareAction();
        this.currentPage = currentPage;
        this.documentName = documentName;
        this.shareTarget = shareTarget;
    }

    /**
     * Returns the listener for sharing options provided by the sharing dialog.
     */
    @NonNull
    private DocumentSharingDialog.SharingDialogListener getDocumentSharingDialogListener() {
        // A new listener is built both when the dialog is first shown and when it is restored in
        // onAttach, so that callbacks reach this flow instance.
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public void onAccept(@NonNull SharingOptions sharingOptions) {
                // The flag is cleared before sharing, so it is correct even when shareDocument
                // returns early because the activity is detached.
                isShowingSharingDialog = false;
                shareDocument(sharingOptions);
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
    private void shareDocument(@NonNull SharingOptions sharingOptions) {
        final FragmentActivity activity = this.activity;
        if (activity == null) {
            return;
        }
        if (shareTarget != null) {
            // The target overload is used, and the analytics event records both the target package
            // and its action.
            documentSharingController = DocumentSharingManager.shareDocument(activity, document, shareTarget, sharingOptions);
            Modules.getAnalytics()
                    .event("share")
                    .addString("package_name", shareTarget.getPackageName())
                    .addString("action", shareTarget.getShareAction().name())
                    .send();
        } else {
            // Without a target, the generic action is shared, which leaves the choice of receiving
            // app to the sharing manager.
            documentSharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, sharingOptions);
            Modules.getAnalytics()
                    .event("share")
                    .addString("action", shareAction.name())
                    .send();
        }
    }

    /**
     * Dismisses the sharing dialog, if already shown.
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
        this.activity = activity;

        // An existing controller takes priority: in that case a dialog that is still visible is
        // not restored, and no new listener is set on it.
        if (documentSharingController != null) {
            documentSharingController.onAttach(activity);
        } else {
            // If we already displayed this dialog, just restore it.
            if (DocumentSharingDialog.isVisible(activity.getSupportFragmentManager())) {
                // The restored dialog gets a fresh listener bound to this instance, and the flag
                // is raised again because the dialog is on screen.
                DocumentSharingDialog.restore(activity.getSupportFragmentManager(), getDocumentSharingDialogListener());
                isShowingSharingDialog = true;
            }
        }
    }

    /**
     * To be called when the parent component is detached.
     */
    public void onDetach() {
        // The activity is dropped first, so any dialog callback that arrives from here on returns
        // early in shareDocument.
        this.activity = null;
        if (documentSharingController != null) {
            documentSharingController.onDetach();
        }
    }

    /**
     * Handles document sharing flow. This will either use currently set {@link SharingOptionsProvider} to share
     * the document or show a {@link DocumentSharingDialog} to the user, based on which we will present system Apps that can handle the selected share action.
     */
    public void performShare() {
        final FragmentActivity activity = this.activity;
        if (activity == null) {
            return;
        }

        // Without the PDF creation license feature, both the provider and the dialog are skipped,
        // and the document is shared at once with options that hold only a name. For example, a
        // null documentName yields new SharingOptions("").
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.PDF_CREATION)) {
            shareDocument(new SharingOptions(documentName != null ? documentName : ""));
        } else {
            // The builder is created before the provider is asked, so when the provider supplies
            // options the builder is simply left unused.
            final DocumentSharingDialogConfiguration.Builder documentSharingDialogConfigurationBuilder = new DocumentSharingDialogConfiguration.Builder(activity, shareAction, document, currentPage);
            if (!TextUtils.isEmpty(documentName)) {
                documentSharingDialogConfigurationBuilder.initialDocumentName(documentName);
            }
            final SharingOptionsProvider sharingOptionsProv = sharingOptionsProvider;
            if (sharingOptionsProv != null) {
                // The provider receives the document and the current page. A null result falls
                // through to showing the dialog; a non-null result shares at once.
                final SharingOptions sharingOptions = sharingOptionsProv.createSharingOptions(document, currentPage);
                // No options, meaning we have to show the sharing dialog.
                if (sharingOptions != null) {
                    shareDocument(sharingOptions);
                    return;
                }
            }

            final BaseDocumentSharingDialog documentSharingDialog;
            // Without a factory, null is passed to show as the dialog argument.
            if (documentSharingDialogFactory != null) {
                documentSharingDialog = documentSharingDialogFactory.createDocumentSharingDialog();
            } else {
                documentSharingDialog = null;
            }
            // The flag is raised before show, so isShowingSharingDialog already reads true while
            // the dialog is being added.
            this.isShowingSharingDialog = true;
            DocumentSharingDialog.show(documentSharingDialog,
                    activity.getSupportFragmentManager(),
                    documentSharingDialogConfigurationBuilder.build(),
                    getDocumentSharingDialogListener());
        }
    }
}
