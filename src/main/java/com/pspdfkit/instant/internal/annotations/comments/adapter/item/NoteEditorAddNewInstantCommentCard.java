/*
 * Backs the editor card in which a user types a new comment on a root annotation, before any
 * comment object exists. Color and annotation type are read from the root annotation on each call.
 * Icon name, author and id are fixed at construction, and the icon and color setters do nothing.
 * The only changing state is the typed text and the set of enabled contextual menu items, both
 * held by this instance. Its flags mark the text area as editable and as receiving content
 * changes, and report false for saving and for review status.
 */
package com.pspdfkit.instant.internal.annotations.comments.adapter.item;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

public class NoteEditorAddNewInstantCommentCard implements NoteEditorContentCard {

    @NonNull
    private final String iconName;
    @NonNull
    private final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledMenuItems;
    @NonNull
    private final Annotation rootAnnotation;
    @NonNull
    private final String authorName;
    // Supplied by the caller, since the comment doesn't exist yet and has no id to derive one from.
    private final long cardId;
    @Nullable
    private String text;

    /**
     * The annotation only documents that the id is at least 1; nothing here enforces that or
     * compares it with other cards' ids.
     */
    public NoteEditorAddNewInstantCommentCard(
            @NonNull final String iconName,
            @NonNull final Annotation rootAnnotation,
            @NonNull final String authorName,
            @IntRange(from = 1) final long cardId) {

        Preconditions.requireArgumentNotNull(iconName, "iconName");
        Preconditions.requireArgumentNotNull(rootAnnotation, "rootAnnotation");
        Preconditions.requireArgumentNotNull(authorName, "authorName");

        this.iconName = iconName;
        this.rootAnnotation = rootAnnotation;
        this.authorName = authorName;
        this.cardId = cardId;

        // Starts empty, so no contextual menu item is enabled until setEnabledContextualMenuItems
        // fills the set.
        enabledMenuItems = EnumSet.noneOf(NoteEditorContract.AdapterView.ContextualMenuItem.class);
    }

    @Override
    public void setIconName(@Nullable final String iconName) {
        // The icon name of this card is fixed.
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

    @NonNull
    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public int getColor() {
        return rootAnnotation.getColor();
    }

    @Override
    public void setColor(final int color) {
        // The color is taken from the root annotation.
    }

    @NonNull
    @Override
    public String getAuthorName() {
        return authorName;
    }

    @Nullable
    @Override
    public String getContentText() {
        return text;
    }

    /**
     * This is the only place the typed text is kept; getContentText returns it unchanged, and it
     * is null until the first call.
     */
    @Override
    public void setContentText(@Nullable final String text) {
        this.text = text;
    }

    /**
     * A new Date is formatted on every call, with a medium date, a short time and the default
     * locale. Repeated calls can therefore return different text as the clock moves on.
     */
    @Nullable
    @Override
    public String getCreationDateText() {
        // The comment is being created right now, so the current time is shown.
        return DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
    }

    @Override
    @NonNull
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Returns a copy, so callers can change this card's menu items only through the setter;
        // EnumSet.copyOf accepts an EnumSet source even when it is empty.
        return EnumSet.copyOf(enabledMenuItems);
    }

    @Override
    public void setEnabledContextualMenuItems(
            @NonNull final Set<NoteEditorContract.AdapterView.ContextualMenuItem> contextualMenuItems) {
        // Replaces rather than merges: the old items are cleared first, so passing an empty set
        // disables every menu item.
        enabledMenuItems.clear();
        enabledMenuItems.addAll(contextualMenuItems);
    }

    @Nullable
    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public long getId() {
        return cardId;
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
        // Review status is not supported for this card.
    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return null;
    }

    @Override
    public void setAnnotationReviewSummary(
            @Nullable final AnnotationReviewSummary annotationReviewSummary) {
        // Review status is not supported for this card.
    }

    /**
     * These three flags are the reverse of those in NoteEditorInstantCommentContentCard, because
     * this card accepts typed text, which setContentText stores.
     */
    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return true;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return true;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        return true;
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }
}
