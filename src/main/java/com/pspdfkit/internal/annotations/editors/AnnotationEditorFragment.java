package com.pspdfkit.internal.annotations.editors;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Base class for annotation editor fragments.
 */
public abstract class AnnotationEditorFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {

    private static final String LOG_TAG = "PSPDF.AnnotEditorFrag";
    private static final String STATE_ANNOTATION = "annotation";

    @Nullable protected PdfFragment fragment;
    @Nullable protected OnEditRecordedListener onEditRecordedListener;
    @Nullable private OnDismissListener onDismissListener;
    @Nullable private PdfConfiguration configuration;
    @Nullable private AnnotationConfigurationRegistry annotationConfiguration;
    @Nullable private AnnotationPreferencesManager annotationPreferences;
    /**
     * Set only by dismissAndDeleteAnnotation and never reset. onDismiss passes it to the listener
     * as deleteAssociatedNoteAnnotation.
     */
    private boolean removeAnnotationOnDismiss = false;

    private InternalPdfDocument document;
    /**
     * Parcel form of the bound annotation. It is written to the saved state and read back in
     * onViewCreated, and stays null until bindAnnotation runs or state is restored.
     */
    private ParceledAnnotation boundAnnotation;

    /**
     * Interface definition for a callback to be invoked when the annotation editor was dismissed.
     */
    public interface OnDismissListener {

        /**
         * Called when the annotation editor fragment was dismissed.
         *
         * @param editorFragment           The editor fragment that got dismissed.
         * @param deleteAssociatedNoteAnnotation Whether the shown note annotation should be deleted
         */
        void onEditorFragmentDismissed(final AnnotationEditorFragment editorFragment, final boolean deleteAssociatedNoteAnnotation);
    }

    /**
     * Restore failures are only logged. onAnnotationBound is not called for them, so the editor
     * stays without an annotation.
     */
    static void logRestoreError(final Throwable error) {
        PdfLog.w(LOG_TAG, error, "Could not restore annotation from instance state.");
    }

    /**
     * Will be called when {@link AnnotationEditorFragment} is bound to annotation.
     *
     * @param annotation that the editor fragment is bound to.
     */
    public void onAnnotationBound(final @NonNull Annotation annotation) {
        // Do nothing.
    }

    /**
     * Binds annotation to the editor fragment.
     *
     * @param annotation Annotation to bind to the fragment.
     */
    public final void bindAnnotation(@NonNull Annotation annotation) {
        // If we're holding the same annotation, we don't need to bind.
        if (boundAnnotation != null && boundAnnotation.holds(annotation)) {
            // Rebinding the same annotation would call onAnnotationBound again and make subclasses
            // rebuild their editor state.
            return;
        }

        // The parcel form goes into the instance state bundle. The live annotation is looked up
        // again through getAnnotation(document).
        this.boundAnnotation = new ParceledAnnotation(annotation);
        onAnnotationBound(annotation);
    }

    /**
     * Dismisses the editor and tells the dismiss listener that the annotation should be deleted.
     */
    public void dismissAndDeleteAnnotation() {
        // The flag must be set before dismiss(), because onDismiss reads it when it notifies the
        // listener.
        removeAnnotationOnDismiss = true;
        dismiss();
    }

    /**
     * @param provider InternalPdfDocument used to retrieve annotation.
     * @return Annotation the annotation editor is bound to.
     */
    public final Single<Annotation> getAnnotation(@NonNull final InternalPdfDocument provider) {
        // The lookup goes through the given document and completes asynchronously. Call
        // bindAnnotation or restore state first.
        return boundAnnotation.getAnnotation(provider);
    }

    /**
     * Gets the annotation configuration registry that this fragment is bound to, or null if not yet set.
     *
     * @return The current annotation configuration registry.
     */
    @Nullable
    public AnnotationConfigurationRegistry getAnnotationConfiguration() {
        return annotationConfiguration;
    }

    /**
     * @return Annotation's preferences manager.
     */
    @Nullable
    public AnnotationPreferencesManager getAnnotationPreferences() {
        return annotationPreferences;
    }

    /**
     * @return The current {@link PdfConfiguration}.
     */
    @Nullable
    public PdfConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * @return Active PDF document.
     */
    @Nullable
    public InternalPdfDocument getDocument() {
        return document;
    }

    /**
     * Attempts to hide soft keyboard.
     */
    public void hideKeyboard() {
        final Context context = getContext();
        final Dialog dialog = getDialog();

        // Context and dialog are null while the fragment is detached. Without a focused view there
        // is no window token to hide the keyboard from.
        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            //noinspection ConstantConditions
            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        // Do nothing.
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Do nothing.
    }

    @Override
    public void onAnnotationZOrderChanged(int index, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
        // Do nothing.
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        // Do nothing.
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle has to come before super.onCreateDialog, because the style is applied when the
        // dialog is built. Tablets get a floating dialog sized in onStart; phones get a frameless
        // full-screen panel.
        if (DeviceUtils.isTablet(getActivity())) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PSPDFKit_Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_FullScreen);
        }

        // The key listener turns back presses into dismiss(), so onDismiss runs and the listener
        // is notified. Returning true consumes the key.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // These are to handle exit on key back press
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            // The listener learns whether the dismissal came from dismissAndDeleteAnnotation.
            onDismissListener.onEditorFragmentDismissed(this, removeAnnotationOnDismiss);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_ANNOTATION, boundAnnotation);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && DeviceUtils.isTablet(getActivity())) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            int screenWidth = displayMetrics.widthPixels;
            // Landscape or square uses 50% width and 85% height; portrait uses 85% width and 70%
            // height. For example, 1200x1920 portrait gives 1020x1344, and 1920x1200 landscape
            // gives 960x1020.
            int desiredWidth = (int)(screenWidth * 0.5);
            double desiredHeightFactor = 0.85;
            if (screenHeight > screenWidth) {
                desiredWidth = (int)(screenWidth * 0.85);
                desiredHeightFactor = 0.7;
            }
            int desiredHeight = (int)(screenHeight * desiredHeightFactor);

            dialog.getWindow().setLayout(desiredWidth, desiredHeight);
        }

        if (fragment != null) {
            // This is paired with the removal in onStop, so annotation callbacks arrive only while
            // the editor is started.
            fragment.addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribe to events.
        if (fragment != null) {
            fragment.removeOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // After recreation the document may still be null. Then internalRestore returns early,
            // and a later restore or restoreAnnotation call finishes the lookup.
            boundAnnotation = savedInstanceState.getParcelable(STATE_ANNOTATION);
            internalRestore();
        }
    }

    private void internalRestore() {
        // Both the parcel and a document are needed to look the annotation up. Without them
        // nothing happens until restoreAnnotation supplies a document.
        if (boundAnnotation == null || document == null) {
            return;
        }

        // Results are delivered on the main thread because onAnnotationBound implementations set
        // up views and presenters. Errors are logged only.
        boundAnnotation.getAnnotation(document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onAnnotationBound, RestoreErrorConsumer.instance);
    }

    /**
     * Restores the instance of the fragment with the given parameters.
     */
    public void restore(@NonNull final PdfFragment pdfFragment, @NonNull final OnEditRecordedListener onEditRecordedListener) {
        // setFragment replaces the document field only when the PdfFragment has one. Otherwise the
        // previously set document is used for the restore.
        setFragment(pdfFragment, onEditRecordedListener);
        restoreAnnotation(document);
    }

    public final void restoreAnnotation(@NonNull final InternalPdfDocument document) {
        this.document = document;
        internalRestore();
    }

    /**
     * @param configuration The {@link PdfConfiguration} to use.
     */
    public void setConfiguration(@Nullable PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * @param document The {@link InternalPdfDocument} to use.
     */
    public void setDocument(@Nullable InternalPdfDocument document) {
        this.document = document;
    }

    /**
     * Sets the current {@link PdfFragment} and the undo listener.
     *
     */
    public void setFragment(@NonNull PdfFragment pdfFragment, @NonNull OnEditRecordedListener onEditRecordedListener) {
        // Configuration, preferences and document are copied once here. Later changes in the
        // PdfFragment are not seen until setFragment is called again.
        this.fragment = pdfFragment;
        this.onEditRecordedListener = onEditRecordedListener;

        // Gather state that we need to query from fragment on demand.
        annotationConfiguration = pdfFragment.getAnnotationConfiguration();
        annotationPreferences = pdfFragment.getAnnotationPreferences();
        configuration = pdfFragment.getConfiguration();
        // The current document is kept when the PdfFragment has none loaded yet.
        if (pdfFragment.getDocument() != null) {
            document = (InternalPdfDocument) pdfFragment.getDocument();
        }

        // Subscribe to events.
        pdfFragment.addOnAnnotationUpdatedListener(this);
    }

    /**
     * Registers a callback to be invoked when the annotation editor is dismissed.
     *
     * @param onDismissListener The {@link OnDismissListener} that will be called whenever an editor fragment is dismissed.
     */
    public void setOnDismissListener(@Nullable final OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
