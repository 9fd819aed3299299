/*
 * Hosts the note editor dialog by linking a NoteEditorView to a NoteEditorPresenter whose model
 * depends on the document's annotation provider. The presenter is built only once an annotation
 * has been bound and a context exists, and it is subscribed to the view only once that view has
 * been created. onStop saves the presenter's state into presenterState and drops the presenter,
 * and onStart rebuilds it so it resumes from that state. State saved in the bundle also travels
 * through presenterState, which is cleared once a subscription consumes it.
 */
package com.pspdfkit.internal.annotations.editors;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.InstantCommentEditorModel;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.NoteEditorModel;
import com.pspdfkit.internal.annotations.note.NoteEditorPresenter;
import com.pspdfkit.internal.annotations.note.NoteEditorView;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorState;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Fragment responsible for content and communication between {@link NoteEditorView},
 * {@link NoteEditorPresenter} and {@link NoteEditorModel}.
 */
public class NoteEditorFragment extends AnnotationEditorFragment implements NoteEditorView.OnDismissViewListener,
    NoteEditorView.OnSetStatusBarColorCallback {

    private static final String BUNDLE_ARG_STATE = "NoteEditorFragment.PresenterState";

    @Nullable private Annotation annotation;

    @Nullable private NoteEditorPresenter noteEditorPresenter;
    @Nullable private NoteEditorView noteEditorView;
    // It may contain persisted state from before view is attached.
    @Nullable private NoteEditorContract.State presenterState;

    /**
     * Repeated calls from onAttach, onStart and onAnnotationBound still build only one presenter,
     * because it returns early while one exists or no annotation is known.
     */
    private void setupPresenter() {
        if (noteEditorPresenter != null || annotation == null) {
            return;
        }

        // The PdfFragment's active tool variant wins, and the annotation's own variant is used
        // only when there is no fragment or it reports none.
        AnnotationToolVariant variant = null;
        // Try to get variant from fragment.
        if (fragment != null) {
            variant = fragment.getActiveAnnotationToolVariant();
        }

        if (variant == null) {
            // Fall back to annotation's internal variant.
            variant = annotation.getInternal().getVariant();
        }

        final Context context = getContext();
        if (annotation == null || context == null) {
            return;
        }

        AnnotationProviderImpl annotationProviderImpl = getDocument().getAnnotationProvider();
        final NoteEditorContract.Model model;

        // The Instant comment model is chosen only when the provider is an
        // InstantAnnotationProviderImpl and the annotation has Instant comments; only the plain
        // NoteEditorModel also gets the variant, configuration and edit-recorded listener.
        if (annotationProviderImpl instanceof InstantAnnotationProviderImpl &&
                annotation.getInternal().hasInstantComments()) {
            InstantAnnotationProviderImpl instantAnnotationProvider = (InstantAnnotationProviderImpl) annotationProviderImpl;
            model = new InstantCommentEditorModel(context, annotation, getAnnotationPreferences(), instantAnnotationProvider);
        } else {
            model = new NoteEditorModel(context,
                    annotation,
                    variant,
                    getConfiguration(),
                    getAnnotationPreferences(),
                    annotationProviderImpl,
                    onEditRecordedListener,
                    getAnnotationConfiguration());
        }

        noteEditorPresenter = new NoteEditorPresenter(model);
        // This succeeds only if the view already exists; a presenter built in onAttach, before
        // onCreateView, is subscribed later in onStart.
        subscribePresenter();
    }

    private void subscribePresenter() {
        // Any pending state is passed to the first subscription and then cleared, so it is applied
        // only once.
        if (noteEditorPresenter != null && !noteEditorPresenter.isSubscribed() && noteEditorView != null) {
            noteEditorPresenter.subscribe(noteEditorView, presenterState);
            presenterState = null;
        }
    }

    private void unsubscribePresenter() {
        if (noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
            // The state is read before unsubscribing, and the presenter is discarded so that the
            // next setupPresenter builds a new one that resumes from this state.
            presenterState = noteEditorPresenter.getState();
            noteEditorPresenter.unsubscribe();
            noteEditorPresenter = null;
        }
    }

    @Override
    public void onAnnotationBound(@NonNull Annotation annotation) {
        this.annotation = annotation;
        setupPresenter();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setupPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        noteEditorView = new NoteEditorView(getContext());
        noteEditorView.setOnDismissViewListener(this);
        noteEditorView.setStatusBarColorCallback(this);
        noteEditorView.setFragmentManager(requireFragmentManager());

        // Retrieve state.
        if (savedInstanceState != null) {
            // Restore state from bundle.
            final Parcelable parcelable = savedInstanceState.getParcelable(BUNDLE_ARG_STATE);
            // Only a NoteEditorState is accepted; a missing or different parcelable leaves
            // presenterState as it was.
            if (parcelable instanceof NoteEditorState) {
                presenterState = (NoteEditorState) parcelable;
            }
        }

        return noteEditorView;
    }

    @Override
    public void onDestroy() {
        // For Instant-backed documents, the comment root is soft-deleted without its children
        // before the fragment goes away.
        AnnotationProviderImpl annotationProviderImpl = getDocument().getAnnotationProvider();
        if (annotationProviderImpl instanceof InstantAnnotationProviderImpl && annotation != null) {
            ((InstantAnnotationProviderImpl) annotationProviderImpl).softDeleteCommentRootWithoutChildren(annotation);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        super.onSaveInstanceState(outState);
        hideKeyboard();
        // Serialise the editor's state into the bundle.
        NoteEditorContract.State stateToSave = presenterState;
        // Pending state, such as state saved by onStop, takes priority; the live presenter is
        // asked only when nothing is pending.
        if (stateToSave == null && noteEditorPresenter != null
            && noteEditorPresenter.isSubscribed()) {
            stateToSave = noteEditorPresenter.getState();
        }
        // Only NoteEditorState can be placed in the bundle, so any other State implementation is
        // not persisted.
        if (stateToSave instanceof NoteEditorState) {
            outState.putParcelable(BUNDLE_ARG_STATE, (NoteEditorState) stateToSave);
            // The in-memory copy is kept so onStart can resume from it if the fragment is not recreated.
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After onStop the presenter is null, so subscribePresenter does nothing and
        // setupPresenter rebuilds and subscribes it; on the first start, a presenter already built
        // in onAttach is connected by subscribePresenter instead.
        subscribePresenter();
        setupPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribePresenter();
    }

    @Override
    public void setStatusBarColor(int color) {
        // The color is applied only while a dialog exists.
        if (getDialog() != null) {
            ColorUtils.setStatusBarColor(getDialog().getWindow(), color);
        }
    }
}
