/*
 * Copies the fields of one annotation into an editable card when the card is constructed: object
 * number, subject, creator, contents, color, type, the icon name for note annotations, and a
 * formatted creation date. After that, the setters change only the card's own fields. The
 * annotation is kept but not written to, so reading it after an edit does not show the card's
 * values. Content changes and saving are both reported as wanted. Equality and hashing cover every
 * copied and UI-state field but not the annotation reference itself.
 */
package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import java.text.DateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * The {@link NoteEditorContentCard} with real data. This data will come from {@link Annotation} and
 * will be changed on user's interaction.
 */
public class NoteEditorAnnotationContentCard implements NoteEditorContentCard {

    /**
     * Returned by getAnnotation; it is not read again after the constructor copies its values.
     */
    @NonNull private final Annotation annotation;

    /**
     * The annotation's object number, widened to long by getId.
     */
    private final int id;
    @Nullable private final String subject;
    @Nullable private final String authorName;
    /**
     * Formatted once in the constructor; null when the annotation has no creation date.
     */
    @Nullable private final String creationDateText;
    @Nullable private String contentText;

    @Nullable private AnnotationReviewSummary annotationReviewSummary;

    /**
     * Starts empty. setEnabledContextualMenuItems replaces it by reference, so later changes to
     * the caller's set show up here and in equals and hashCode.
     */
    @NonNull private Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems  = EnumSet.noneOf(
            NoteEditorContract.AdapterView.ContextualMenuItem.class);

    @ColorInt private int color;

    @NonNull private final AnnotationType annotationType;
    /**
     * Stays null unless the annotation is a NoteAnnotation or setIconName is called.
     */
    @Nullable private String iconName = null;

    /**
     * UI state only; it is not taken from the annotation and starts collapsed.
     */
    private boolean isReplyStatusBoxExpanded = false;
    private final boolean isContentEditingTextBoxEnabled;

    public NoteEditorAnnotationContentCard(
            @NonNull final Annotation originAnnotation,
            @Nullable final AnnotationReviewSummary annotationReviewSummary,
            final boolean isContentEditingTextBoxEnabled) {
        this.annotation = originAnnotation;

        this.id = originAnnotation.getObjectNumber();
        this.subject = originAnnotation.getSubject();
        this.authorName = originAnnotation.getCreator();
        this.contentText = originAnnotation.getContents();
        this.color = originAnnotation.getColor();
        this.annotationType = originAnnotation.getType();

        // Only note annotations carry an icon name, so for other types iconName stays null.
        if (originAnnotation instanceof NoteAnnotation) {
            this.iconName = ((NoteAnnotation) originAnnotation).getIconName();
        }

        final Date creationDate = originAnnotation.getCreatedDate();
        if (creationDate != null) {
            // Uses the medium date style and short time style of the default locale at
            // construction time. The stored text is not reformatted if the locale changes later.
            final DateFormat creationDateFormat = DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            this.creationDateText = creationDateFormat.format(creationDate);
        } else {
            this.creationDateText = null;
        }

        this.annotationReviewSummary = annotationReviewSummary;
        this.isContentEditingTextBoxEnabled = isContentEditingTextBoxEnabled;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    @Nullable
    public String getSubject() {
        return subject;
    }

    @Override
    @Nullable
    public String getAuthorName() {
        return authorName;
    }

    @Override
    @Nullable
    public String getCreationDateText() {
        return creationDateText;
    }

    @Override
    @Nullable
    public String getContentText() {
        return contentText;
    }

    @Override
    public void setContentText(@Nullable String text) {
        contentText = text;
    }

    @Override
    @Nullable
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return annotationReviewSummary;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable final AnnotationReviewSummary summary) {
        this.annotationReviewSummary = summary;
    }

    @Override
    @NonNull
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // Returns the live set, not a copy, so a caller that mutates it alters this card's
        // equality and hash.
        return enabledContextualMenuItems;
    }

    @Override
    public void setEnabledContextualMenuItems(
            @NonNull final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledItems) {
        this.enabledContextualMenuItems = enabledItems;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(final int color) {
        this.color = color;
    }

    @Override
    @NonNull
    public AnnotationType getAnnotationType() {
        return annotationType;
    }

    @Nullable
    @Override
    public String getIconName() {
        return iconName;
    }

    @Override
    public void setIconName(@Nullable final String iconName) {
        this.iconName = iconName;
    }

    /**
     * Never null here, unlike the placeholder card, which returns null.
     */
    @NonNull
    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return isReplyStatusBoxExpanded;
    }

    @Override
    public void setReviewStatusBoxExpanded(final boolean expanded) {
        isReplyStatusBoxExpanded = expanded;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }

    @Override
    public boolean shouldReceiveContentChanges() {
        return true;
    }

    @Override
    public boolean shouldBeSaved() {
        return true;
    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        return false;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        return isContentEditingTextBoxEnabled;
    }

    /**
     * A card rebuilt from the same annotation with the same UI state compares equal to this one.
     * Once its text, color, icon or review state is changed, it no longer does.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoteEditorAnnotationContentCard)) return false;
        NoteEditorAnnotationContentCard that = (NoteEditorAnnotationContentCard) o;
        return id == that.id &&
                color == that.color &&
                isReplyStatusBoxExpanded == that.isReplyStatusBoxExpanded &&
                isContentEditingTextBoxEnabled == that.isContentEditingTextBoxEnabled &&
                Objects.equals(subject, that.subject) &&
                Objects.equals(authorName, that.authorName) &&
                Objects.equals(creationDateText, that.creationDateText) &&
                Objects.equals(contentText, that.contentText) &&
                Objects.equals(annotationReviewSummary, that.annotationReviewSummary) &&
                Objects.equals(enabledContextualMenuItems, that.enabledContextualMenuItems) &&
                annotationType == that.annotationType &&
                Objects.equals(iconName, that.iconName);
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent. Because several
     * of these fields are mutable, the hash changes after a setter runs, so a card should not be
     * mutated while it is a key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                id,
                subject,
                authorName,
                creationDateText,
                contentText,
                annotationReviewSummary,
                enabledContextualMenuItems,
                color,
                annotationType,
                iconName,
                isReplyStatusBoxExpanded,
                isContentEditingTextBoxEnabled
        );
    }
}
