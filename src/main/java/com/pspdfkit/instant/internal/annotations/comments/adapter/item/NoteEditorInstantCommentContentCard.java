/*
 * Presents one existing comment of a root annotation as a read-only editor card. Author, text and
 * id come from the wrapped comment. Color, type and, for note annotations, the icon name come from
 * the root annotation. The creation date is formatted once, when the card is built, and the only
 * mutable state is the set of enabled contextual menu items. The setters for text, icon, color and
 * review state are no-ops, and every boolean query returns false.
 */
package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.instant.internal.annotations.comments.InstantComment;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;

import java.text.DateFormat;
import java.util.EnumSet;
import java.util.Set;

public class NoteEditorInstantCommentContentCard implements NoteEditorContentCard {

    @NonNull
    private final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems;
    @NonNull
    private final InstantComment comment;
    @NonNull
    private final Annotation rootAnnotation;
    @NonNull
    private final String creationDateText;

    public NoteEditorInstantCommentContentCard(
            @NonNull final InstantComment comment,
            @NonNull final Annotation rootAnnotation) {

        Preconditions.requireArgumentNotNull(comment, "comment");
        Preconditions.requireArgumentNotNull(rootAnnotation, "rootAnnotation");

        // Starts with no menu items enabled until setEnabledContextualMenuItems is called.
        enabledContextualMenuItems = EnumSet.noneOf(NoteEditorContract.AdapterView.ContextualMenuItem.class);

        this.comment = comment;
        this.rootAnnotation = rootAnnotation;

        // Formatting here rather than in the getter fixes the shown date for the card's lifetime,
        // and a DateFormat is built once instead of on every call. It uses a medium date, a short
        // time and the default locale.
        this.creationDateText = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT).format(comment.getCreationDate());
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return rootAnnotation;
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return rootAnnotation.getType();
    }

    @Nullable
    @Override
    public String getIconName() {
        // Only note annotations have an icon name here; for any other root annotation type null is
        // returned, which the @Nullable return allows.
        if (rootAnnotation instanceof NoteAnnotation) {
            return ((NoteAnnotation) rootAnnotation).getIconName();
        }
        return null;
    }

    @Override
    public void setIconName(@Nullable final String iconName) {
        // Not supported for comment cards.
    }

    @Override
    public int getColor() {
        return rootAnnotation.getColor();
    }

    @Override
    public void setColor(final int color) {
        // Not supported for comment cards.
    }

    @Nullable
    @Override
    public String getAuthorName() {
        return comment.getAuthorName();
    }

    /**
     * Not part of the card interface; it gives callers the wrapped comment itself rather than the
     * values copied out of it.
     */
    @NonNull
    public InstantComment getComment() {
        return comment;
    }

    @Nullable
    @Override
    public String getContentText() {
        return comment.getText();
    }

    @Override
    public void setContentText(@Nullable final String text) {
        // Comments are read-only in this card.
    }

    @NonNull
    @Override
    public String getCreationDateText() {
        return creationDateText;
    }

    @Override
    @NonNull
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Returns a copy, so the internal set can change only through
        // setEnabledContextualMenuItems.
        return EnumSet.copyOf(enabledContextualMenuItems);
    }

    @Override
    public void setEnabledContextualMenuItems(
            @NonNull final Set<NoteEditorContract.AdapterView.ContextualMenuItem> contextualMenuItems) {
        // The argument is checked before the set is cleared. The items are then replaced, not
        // merged, so an empty set disables all of them.
        Preconditions.requireArgumentNotNull(contextualMenuItems, "contextualMenuItems");
        enabledContextualMenuItems.clear();
        enabledContextualMenuItems.addAll(contextualMenuItems);
    }

    @Nullable
    @Override
    public String getSubject() {
        return null;
    }

    /**
     * The int hash is widened to long, so ids stay within the int range and may be zero or
     * negative, unlike the at-least-1 ids given to NoteEditorAddNewInstantCommentCard. Comment ids
     * with equal hashes give equal card ids.
     */
    @Override
    public long getId() {
        // The id is the hash of the comment id.
        return comment.getCommentId().hashCode();
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return false;
    }

    @Override
    public void setReviewStatusBoxExpanded(final boolean isExpanded) {
        // Review status is not supported for comment cards.
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return null;
    }

    @Override
    public void setAnnotationReviewSummary(
            @Nullable final AnnotationReviewSummary annotationReviewSummary) {
        // Not supported.
    }

    /**
     * All three flags are off because this card only shows an existing comment, and setContentText
     * drops any text it is given.
     */
    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return false;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        return false;
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }
}
