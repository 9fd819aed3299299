package com.pspdfkit.instant.internal.annotations.comments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorAddNewInstantCommentCard;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorInstantCommentContentCard;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Editor model for the comment thread of one annotation. Each published card list holds the
 * existing comments in provider order, then at most one unsaved draft card last. Only the draft
 * accepts text, and an existing comment can be deleted only by its own author.
 */
public final class InstantCommentEditorModel implements
        NoteEditorContract.Model, AnnotationProvider.OnAnnotationUpdatedListener {
    /** Annotation that's edited by this model. */
    @NonNull
    private final Annotation annotation;

    /** Preference provider that provides the current author name. */
    @NonNull
    private final AnnotationPreferencesManager annotationPreferences;

    /** Instant annotation provider that gives access to comments. */
    @NonNull
    private final InstantAnnotationProviderImpl annotationProvider;

    /** This publisher informs the UI that annotation comments have been refreshed. */
    @NonNull
    private final ReplaySubject<List<NoteEditorContentCard>> cardPublisher;

    /** Scheduler that's used to refresh the values. */
    @NonNull
    private final Scheduler cardRefreshScheduler;

    /** Current title of the editor display. */
    @NonNull
    private final String title;

    /** Reference to the implementer of the model change callback. */
    @Nullable
    private NoteEditorContract.ModelChangeListener listener;

    /**
     * Comment that is freshly added to this annotation thread and is still being edited.
     */
    @Nullable
    private NoteEditorAddNewInstantCommentCard currentlyEditedCommentDraft;

    /**
     * Most recently loaded cards; null until they have been loaded for the first time.
     */
    @Nullable
    private List<NoteEditorContentCard> currentCommentCards;

    /**
     * Last card ID handed out by {@link #makeNewCardId()}.
     */
    private long lastCommentCardId = 0;

    /**
     * Whether this model is registered as an update listener on the annotation.
     */
    private boolean isSubscribed;

    /**
     * Initializes the model with required {@code Context}, annotation to edit, annotation
     * preference manager and instant annotation provider.
     *
     * @param context Context used to get the default title.
     * @param annotation Annotation that is used to create the model.
     * @param annotationPreferences Annotation preferences used to pull up the default name and fill
     *     the author.
     * @param annotationProvider Annotation provider that is going to be used to handle requests.
     */
    public InstantCommentEditorModel(
            @NonNull final Context context,
            @NonNull final Annotation annotation,
            @NonNull final AnnotationPreferencesManager annotationPreferences,
            @NonNull final InstantAnnotationProviderImpl annotationProvider) {
        Preconditions.requireArgumentNotNull(context, "context");
        Preconditions.requireArgumentNotNull(annotation, "annotation");
        Preconditions.requireArgumentNotNull(annotationPreferences, "annotationPreferences");
        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider");

        this.annotation = annotation;
        this.title = context.getString(R.string.pspdf__annotation_type_instantComments);

        // Registers for updates and sets isSubscribed, so unsubscribeAnnotation removes the
        // listener exactly once.
        subscribe(annotation);

        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        cardPublisher = ReplaySubject.R8(1);
        cardRefreshScheduler = Modules.getThreading().getIoScheduler(5);
    }

    @Override
    public boolean allowsDeletingItemOfCard(@NonNull final NoteEditorContentCard card) {
        if (card instanceof NoteEditorInstantCommentContentCard) {
            return canDeleteComment(((NoteEditorInstantCommentContentCard) card).getComment());
        }
        return false;
    }

    @Override
    public boolean allowsSettingStatusForItemOfCard(@NonNull final NoteEditorContentCard card) {
        return false;
    }

    @Override
    public boolean allowsShowingCommentThreads() {
        return true;
    }

    @Override
    public void appendAnnotationStateChange(
            @NonNull final NoteEditorAnnotationContentCard card,
            @NonNull final AnnotationStateChange stateChange) {
        annotationProvider.appendAnnotationState(annotation, stateChange);
    }

    @Override
    public boolean canAddNewComments() {
        // Only one draft at a time: a new comment cannot be started while another is being edited.
        return currentlyEditedCommentDraft == null && canAddComments();
    }

    @Override
    public boolean canDeleteAnnotation() {
        return false;
    }

    @NonNull
    @Override
    public NoteEditorContentCard createNewEmptyReplyAnnotationCardItem() {
        NoteEditorAddNewInstantCommentCard commentDraft = currentlyEditedCommentDraft;
        final String currentAuthorName = getCurrentAuthorName();
        // Three cases. A draft with text is replaced by a fresh empty draft. With no draft, one is
        // created and announced. An existing empty draft is returned unchanged, with no refresh.
        if (commentDraft != null && !TextUtils.isEmpty(commentDraft.getContentText())) {
            // A draft that already has text is handed to saveAnnotation and replaced by a fresh one.
            currentlyEditedCommentDraft =
                    new NoteEditorAddNewInstantCommentCard(
                            "Note",
                            annotation,
                            currentAuthorName,
                            makeNewCardId());
            saveAnnotation(commentDraft);
        } else if (commentDraft == null) {
            // No draft yet: create one and refresh the thread so that it shows up.
            currentlyEditedCommentDraft =
                    new NoteEditorAddNewInstantCommentCard(
                            "Note",
                            annotation,
                            currentAuthorName,
                            makeNewCardId());
            // Read into a local so the null check and the call use the same listener even if it is
            // replaced in between.
            final NoteEditorContract.ModelChangeListener listener = this.listener;
            if (listener != null) {
                listener.onCapabilitiesChanged(this);
            }
            // cardsFromComments appends the new draft, so the refreshed thread shows it at the
            // bottom.
            refreshCommentsAsync();
        }
        return currentlyEditedCommentDraft;
    }

    @Override
    public boolean deleteAnnotation(@NonNull final NoteEditorContentCard card) {
        if (card instanceof NoteEditorInstantCommentContentCard) {
            final InstantComment comment = ((NoteEditorInstantCommentContentCard) card).getComment();
            if (canDeleteComment(comment)) {
                // Removal runs as a background task that republishes the cards. This method always
                // returns false because nothing is removed synchronously.
                publishAsyncComments(() -> annotationProvider.removeCommentFromAnnotation(comment, annotation));
            }
        }
        return false;
    }

    @Override
    public void deleteAnnotationReplies(@NonNull final NoteEditorContentCard card) {
        // Cannot delete annotation replies.
    }

    @Override
    public void discardCurrentEdits() {
        // Dropping the draft first makes canAddNewComments true again before listeners are told,
        // and keeps the draft out of the refreshed cards.
        currentlyEditedCommentDraft = null;
        final NoteEditorContract.ModelChangeListener listener = this.listener;
        if (listener != null) {
            listener.onCapabilitiesChanged(this);
        }
        refreshCommentsAsync();
    }

    @NonNull
    @Override
    public Observable<List<NoteEditorContentCard>> getCommentThreadObservable() {
        // Both branches return the same publisher; only the first call, before any cards are
        // stored, starts a load.
        if (currentCommentCards == null) {
            // We will publish the original set of cards later, right now we have to just pull them
            // from the provider and until then we'll wait.
            refreshCommentsAsync();
            return cardPublisher;
        } else {
            // We already have them and it doesn't matter if somebody got them or not until now.
            return cardPublisher;
        }
    }

    @NonNull
    @Override
    public String getCurrentAuthorName() {
        String name = annotationPreferences.getAnnotationCreator();
        // A missing creator becomes an empty name, so callers such as canDeleteComment never see
        // null.
        if (name == null) {
            name = "";
        }
        return name;
    }

    @Nullable
    @Override
    public String getCurrentIconName() {
        return null;
    }

    @NonNull
    @Override
    public NoteEditorContentCard getEditedAnnotationCardItem() {
        List<NoteEditorContentCard> commentCards = currentCommentCards;
        // Returns the first card of the thread. On first use the cards are loaded synchronously on
        // the calling thread and published. The list must then hold at least one comment or a
        // draft, otherwise get(0) throws.
        if (commentCards != null) {
            return commentCards.get(0);
        } else {
            currentCommentCards = commentCards = fetchFreshCommentCards();
            cardPublisher.onNext(commentCards);
            return commentCards.get(0);
        }
    }

    @Override
    public int getNoteAnnotationColor() {
        return annotation.getColor();
    }

    @Override
    public List<Integer> getStyleBoxPickerColors() {
        return null;
    }

    @Override
    public List<String> getStyleBoxPickerIcons() {
        return null;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean hasImmediateCardItem() {
        // True only once a load has stored at least one card.
        return currentCommentCards != null && currentCommentCards.size() > 0;
    }

    @Override
    public boolean isAnnotationContentSharingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleColorPickerEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleEditingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleIconPickerEnabled() {
        return false;
    }

    @Override
    public void onAnnotationCreated(@NonNull final Annotation createdAnnotation) {
        // Nothing to do when annotations are created.
    }

    @Override
    public void onAnnotationRemoved(@NonNull final Annotation removedAnnotation) {
        // Identity comparison: only this exact annotation instance counts.
        if (removedAnnotation == annotation) {
            // The draft is discarded and the subscription ended, which completes cardPublisher,
            // before the listener learns the model is invalid.
            currentlyEditedCommentDraft = null;
            unsubscribeAnnotation();
            final NoteEditorContract.ModelChangeListener listener = this.listener;
            if (listener != null) {
                listener.onExternalInvalidation(this);
            }
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation changedAnnotation) {
        // Identity comparison: updates to other annotations do not trigger a reload.
        if (changedAnnotation == this.annotation) {
            refreshCommentsAsync();
        }
    }

    @Override
    public void onAnnotationZOrderChanged(
            final int position,
            @NonNull final List<Annotation> oldOrder,
            @NonNull final List<Annotation> newOrder) {
        // Z-order is irrelevant for comments.
    }

    @Override
    public void saveAnnotation(@NonNull final NoteEditorContentCard card) {
        // Comments are stored by the annotation provider when they are attached or removed.
    }

    @Override
    public void saveAnnotations(@NonNull final List<NoteEditorContentCard> cards) {
        for (final NoteEditorContentCard card : cards) {
            saveAnnotation(card);
        }
    }

    @Override
    public void saveCurrentEdits() {
        final NoteEditorAddNewInstantCommentCard commentDraft = currentlyEditedCommentDraft;
        if (commentDraft != null) {
            // Cleared before the background attach, so the list built after attaching no longer
            // contains the draft, and a new draft can be started right away.
            currentlyEditedCommentDraft = null;
            final NoteEditorContract.ModelChangeListener listener = this.listener;
            if (listener != null) {
                listener.onCapabilitiesChanged(this);
            }
            // The text is taken from the captured draft; the author name is read only when the
            // task runs.
            publishAsyncComments(
                    () ->
                            annotationProvider.attachNewCommentWithTextToAnnotation(
                                    commentDraft.getContentText(), getCurrentAuthorName(), annotation));
        }
    }

    @Override
    public void setLastNoteColor(@ColorInt final int newColor) {
        annotationPreferences.setColor(
                AnnotationTool.NOTE, annotation.getInternal().getVariant(), newColor);
    }

    @Override
    public void setLastNoteIcon(@NonNull final String newIconName) {
        // Icons are not supported.
    }

    @Override
    public void setModelChangeListener(@Nullable final NoteEditorContract.ModelChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void unsubscribeAnnotation() {
        // The guard makes this idempotent. The listener is removed and cardPublisher completed
        // only once, whether this is called directly or from onAnnotationRemoved.
        if (!isSubscribed) {
            return;
        }
        isSubscribed = false;
        annotation.getInternal().removeOnAnnotationUpdatedListener(this);
        // We're not going to post anything anymore.
        cardPublisher.onComplete();
    }

    @Override
    public void updateAnnotationColor(
            @NonNull final NoteEditorAnnotationContentCard card, final int newColor) {
        // Colors are not available for setting.
    }

    @Override
    public void updateAnnotationContents(
            @NonNull final NoteEditorContentCard card, @Nullable final String newContents) {
        // Only the draft accepts text; changes aimed at cards of existing comments are ignored.
        if (card == currentlyEditedCommentDraft) {
            card.setContentText(newContents);
        }
    }

    @Override
    public void updateAnnotationIconName(
            @NonNull final NoteEditorAnnotationContentCard card, @NonNull final String newIconName) {
        // Icons are not supported.
    }

    private boolean canAddComments() {
        // Adding comments is always allowed.
        return true;
    }

    private boolean canDeleteComment(@NonNull final InstantComment comment) {
        Preconditions.requireArgumentNotNull(comment, "comment");

        // Deletion requires an exact, case-sensitive match between the comment's author and the
        // current author name.
        return comment.getAuthorName().equals(getCurrentAuthorName());
    }

    @NonNull
    private List<NoteEditorContentCard> cardsFromComments(
            @NonNull final List<InstantComment> comments) {
        Preconditions.requireArgumentNotNull(comments, "comments");
        // Capacity covers the comments only. The draft, if present, is appended last and so
        // appears at the bottom of the thread.
        final ArrayList<NoteEditorContentCard> createdCards = new ArrayList<>(comments.size());
        for (final InstantComment comment : comments) {
            createdCards.add(new NoteEditorInstantCommentContentCard(comment, annotation));
        }
        final NoteEditorAddNewInstantCommentCard commentDraft = currentlyEditedCommentDraft;
        if (commentDraft != null) {
            createdCards.add(commentDraft);
        }
        return createdCards;
    }

    @NonNull
    private List<NoteEditorContentCard> fetchFreshCommentCards() {
        return cardsFromComments(annotationProvider.getCommentsForAnnotation(annotation));
    }

    @IntRange(from = 1L)
    private Long makeNewCardId() {
        // Pre-increment: the first ID is 1, then 2, 3 and so on, and no ID repeats within one
        // model.
        return lastCommentCardId += 1L;
    }

    private void publishAsyncComments(@NonNull final Callable<List<InstantComment>> commentsProducer) {
        // Unlike refreshCommentsAsync, this publishes the cards without storing them in
        // currentCommentCards.
        publishAsyncValue(() -> cardsFromComments(commentsProducer.call()));
    }

    @SuppressLint("CheckResult")
    private void publishAsyncValue(@NonNull final Callable<List<NoteEditorContentCard>> cardProducer) {
        // cardPublisher receives results through its onNext reference; a failed load is dropped so
        // the publisher stays open for later refreshes. SuppressLint covers the ignored return value.
        Observable.fromCallable(cardProducer)
                .h6(cardRefreshScheduler)
                .d6(cardPublisher::onNext, throwable -> { });
    }

    private void refreshCommentsAsync() {
        // Stores the fresh list in currentCommentCards as well as publishing it;
        // hasImmediateCardItem and getEditedAnnotationCardItem read that field.
        publishAsyncValue(() -> currentCommentCards = fetchFreshCommentCards());
    }

    private void subscribe(@NonNull final Annotation annotation) {
        annotation.getInternal().addOnAnnotationUpdatedListener(this);
        // Set only after registration succeeds; unsubscribeAnnotation checks it before removing
        // the listener.
        this.isSubscribed = true;
    }
}
