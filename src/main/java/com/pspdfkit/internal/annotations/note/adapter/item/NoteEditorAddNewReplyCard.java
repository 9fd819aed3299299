/*
 * Stands in as a content card with no annotation behind it. Every data getter returns an empty
 * string, zero, null, NONE or an empty set, and every setter discards its argument. Only its flags
 * set it apart: it is the add-new-reply placeholder, its text area is always editable, and it
 * declines both content changes and saving. An annotation-backed card reports the opposite for
 * each of these.
 */
package com.pspdfkit.internal.annotations.note.adapter.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import java.util.HashSet;
import java.util.Set;

public class NoteEditorAddNewReplyCard implements NoteEditorContentCard {

    @Override
    public long getId() {
        // Zero is used because there is no annotation object number to take an id from.
        return 0;
    }

    @Nullable
    @Override
    public String getSubject() {
        return "";
    }

    @NonNull
    @Override
    public String getAuthorName() {
        return "";
    }

    @NonNull
    @Override
    public String getCreationDateText() {
        return "";
    }

    @NonNull
    @Override
    public String getContentText() {
        return "";
    }

    /**
     * Edits are dropped, so getContentText keeps returning an empty string whatever text is passed
     * here.
     */
    @Override
    public void setContentText(@Nullable String text) {

    }

    @Nullable
    @Override
    public AnnotationReviewSummary getAnnotationReviewSummary() {
        return null;
    }

    @Override
    public void setAnnotationReviewSummary(@Nullable AnnotationReviewSummary summary) {

    }

    @NonNull
    @Override
    public Set<NoteEditorContract.AdapterView.ContextualMenuItem> getEnabledContextualToolbarItems() {
        // A new set is built on every call, so a caller that adds items to the result changes
        // nothing seen by the next call.
        return new HashSet<>();
    }

    @Override
    public void setEnabledContextualMenuItems(@NonNull Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledItems) {

    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public void setColor(int color) {

    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        // NONE marks the absence of an annotation type, matching the null returned by
        // getAnnotation.
        return AnnotationType.NONE;
    }

    @Nullable
    @Override
    public String getIconName() {
        return null;
    }

    @Override
    public void setIconName(@Nullable String iconName) {

    }

    @Override
    public boolean shouldReceiveContentChanges() {
        // This flag and shouldBeSaved are false here but true on an annotation-backed card, since
        // there is no annotation to update or persist.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isContentEditingTextAreaEnabled() {
        // Always enabled, whereas on an annotation-backed card a constructor argument decides.
        return true;
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return null;
    }

    @Override
    public boolean isReviewStatusBoxExpanded() {
        return false;
    }

    @Override
    public void setReviewStatusBoxExpanded(boolean expanded) {

    }

    @Override
    public boolean isAddNewReplyPlaceholder() {
        // The only flag that identifies this card as the add-new-reply placeholder.
        return true;
    }

    @Override
    public boolean prefersExplicitInteractionForCommentCreation() {
        return false;
    }
}
