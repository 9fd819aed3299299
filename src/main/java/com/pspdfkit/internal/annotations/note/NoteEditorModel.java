/*
 * Backs the note editor for one annotation: it wraps that annotation and its flattened replies in
 * content cards, decides what the user may do from the configuration, license features and lock
 * state, and writes card edits back to the annotations. Every editing method first calls
 * updateCurrentlyEditedAnnotation, which keeps one AnnotationPropertyEditRecorder open for
 * whichever annotation is being changed and closes it when another annotation is touched.
 * saveAnnotations closes the last open recorder and then synchronizes the provider. Picker colors
 * and icons come from the note tool's configuration for the given variant, with a preference-based
 * default color when no color configuration is registered.
 */
package com.pspdfkit.internal.annotations.note;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.configuration.AnnotationNoteIconConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class NoteEditorModel implements NoteEditorContract.Model {

    @NonNull
    private final Annotation editedAnnotation;
    @NonNull
    private final List<String> noteIcons;
    @NonNull
    private final PdfConfiguration pdfConfiguration;
    @NonNull
    private final AnnotationPreferencesManager annotationPreferences;
    @NonNull
    private final AnnotationProviderImpl annotationProvider;
    /**
     * Built lazily by getEditedAnnotationCardItem and then reused, so the head of every comment
     * thread emission and getCurrentIconName share the same card object.
     */
    @Nullable
    private NoteEditorAnnotationContentCard editedAnnotationCardItem;
    /**
     * Stays empty when no color configuration is registered; getStyleBoxPickerColors returns this
     * list itself rather than a copy.
     */
    @ColorInt
    @NonNull
    private final List<Integer> noteColors;
    @NonNull
    private final String fallbackTitle;
    /**
     * Used by getNoteAnnotationColor whenever the edited annotation's color reads as transparent.
     */
    @ColorInt
    private final int defaultNoteColor;
    @NonNull
    private final OnEditRecordedListener onEditRecordedListener;

    @NonNull
    private final AnnotationToolVariant toolVariant;

    /**
     * Paired with currentRecorder: when the recorder is non-null this holds the annotation it
     * records, and both are cleared together in saveAnnotations.
     */
    @Nullable
    private Annotation lastEditedAnnotation;
    @Nullable
    private AnnotationPropertyEditRecorder currentRecorder;
    /**
     * A null configuration disables the color picker (isAnnotationStyleColorPickerEnabled) and
     * leaves noteColors empty.
     */
    @Nullable
    private final AnnotationColorConfiguration annotationDefaultsColorProvider;
    /**
     * A null configuration disables the icon picker and leaves noteIcons empty.
     */
    @Nullable
    private final AnnotationNoteIconConfiguration annotationDefaultsNoteIconProvider;

    public NoteEditorModel(
        @NonNull Context context,
        @NonNull Annotation editedAnnotation,
        @NonNull AnnotationToolVariant toolVariant,
        @NonNull PdfConfiguration pdfConfiguration,
        @NonNull AnnotationPreferencesManager annotationPreferences,
        @NonNull AnnotationProviderImpl annotationProvider,
        @NonNull OnEditRecordedListener onEditRecordedListener,
        @NonNull AnnotationConfigurationRegistry annotationConfiguration
    ) {
        // These checks run before any field is assigned; onEditRecordedListener and toolVariant
        // are stored without a check.
        Preconditions.requireArgumentNotNull(context, "context");
        Preconditions.requireArgumentNotNull(editedAnnotation, "editedAnnotation");
        Preconditions.requireArgumentNotNull(pdfConfiguration, "pdfConfiguration");
        Preconditions.requireArgumentNotNull(annotationPreferences, "annotationPreferences");
        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider");
        Preconditions.requireArgumentNotNull(annotationConfiguration, "annotationConfiguration");

        this.editedAnnotation = editedAnnotation;
        this.pdfConfiguration = pdfConfiguration;
        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        this.onEditRecordedListener = onEditRecordedListener;
        this.toolVariant = toolVariant;
        // Resolved once here, so getTitle can fall back to it without keeping the context.
        this.fallbackTitle = context.getString(R.string.pspdf__annotation_type_note);

        annotationDefaultsColorProvider =
            annotationConfiguration.get(AnnotationTool.NOTE, toolVariant, AnnotationColorConfiguration.class);
        annotationDefaultsNoteIconProvider =
            annotationConfiguration.get(AnnotationTool.NOTE, toolVariant, AnnotationNoteIconConfiguration.class);

        this.noteColors = new ArrayList<>();
        // With a color configuration, both the picker colors and the default color come from it;
        // otherwise only the default is taken from the presentation settings and the color list
        // stays empty.
        if (annotationDefaultsColorProvider != null) {
            this.noteColors.addAll(annotationDefaultsColorProvider.getAvailableColors());
            this.defaultNoteColor = annotationDefaultsColorProvider.getDefaultColor();
        } else {
            this.defaultNoteColor = PresentationUtils.getDefaultAnnotationColorSetting(
                context,
                AnnotationTool.NOTE,
                toolVariant
            );
        }

        this.noteIcons = new ArrayList<>();
        if (annotationDefaultsNoteIconProvider != null) {
            this.noteIcons.addAll(annotationDefaultsNoteIconProvider.getAvailableIconNames());
        }
    }

    /**
     * All four conditions must hold; for example, with replies enabled and a license present but
     * the annotation's contents locked, adding comments, deleting reply items and setting status
     * are all refused.
     */
    private boolean areRepliesReadWrite() {
        return (
            pdfConfiguration.getAnnotationReplyFeatures() == AnnotationReplyFeatures.ENABLED &&
            !editedAnnotation.hasLockedContents() &&
            allowsShowingCommentThreads() &&
            isAnnotationEditingEnabled()
        );
    }

    @NonNull
    private NoteEditorAnnotationContentCard createCardItemForAnnotation(@NonNull Annotation annotation) {
        // Without comment thread support no summary is fetched, and the card receives null.
        AnnotationReviewSummary reviewSummary = allowsShowingCommentThreads() ? getReviewSummary(annotation) : null;

        // Free text annotations and annotations with locked contents are not editable here.
        boolean shouldAllowEditing =
            isAnnotationEditingEnabled() &&
            annotation.getType() != AnnotationType.FREETEXT &&
            !annotation.hasLockedContents();

        return new NoteEditorAnnotationContentCard(annotation, reviewSummary, shouldAllowEditing);
    }

    @Nullable
    private AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation) {
        // The summary is computed against the creator name currently stored in the preferences.
        return annotationProvider.getReviewSummary(annotation, annotationPreferences.getAnnotationCreator());
    }

    @Override
    public boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard contentCard) {
        // Compared by identity, so only the edited measurement annotation's own card is protected;
        // reply cards under it still follow areRepliesReadWrite.
        if (editedAnnotation.isMeasurement() && editedAnnotation == contentCard.getAnnotation()) {
            return false;
        }

        return areRepliesReadWrite();
    }

    @Override
    public boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard contentCard) {
        return areRepliesReadWrite();
    }

    @Override
    public boolean allowsShowingCommentThreads() {
        return Modules.getFeatures().hasAnnotationRepliesLicenseAndIsEnabled(pdfConfiguration);
    }

    @Override
    public boolean canAddNewComments() {
        return areRepliesReadWrite();
    }

    @Override
    public boolean canDeleteAnnotation() {
        // Unlike the style and reply checks, this one tests isLocked on the annotation rather than
        // hasLockedContents.
        return isAnnotationEditingEnabled() && editedAnnotation.getType() != AnnotationType.FREETEXT && !editedAnnotation.isLocked();
    }

    @Override
    public void saveAnnotation(@NonNull NoteEditorContentCard contentCard) {
        saveAnnotations(Collections.singletonList(contentCard));
    }

    @Override
    public void saveAnnotations(@NonNull List<NoteEditorContentCard> cardsToSave) {
        // Without the editing license nothing is written, the open recorder is left running and no
        // synchronization happens.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
            return;
        }

        for (NoteEditorContentCard cardToSave : cardsToSave) {
            // A null card throws here after earlier cards in the list have already been applied to
            // their annotations.
            Preconditions.requireArgumentNotNull(cardToSave, "contentCard");

            Annotation annotation = cardToSave.getAnnotation();
            if (annotation == null) {
                continue;
            }
            // Switching the recorder before any setter runs makes the following changes part of
            // this annotation's recorded edit.
            updateCurrentlyEditedAnnotation(annotation);
            String contentsToSave = cardToSave.getContentText();
            // Only update if it has changed.
            if (contentsToSave == null || !contentsToSave.equals(annotation.getContents())) {
                // A null text on the card always reaches setContents, clearing the annotation's
                // contents.
                annotation.setContents(cardToSave.getContentText());
            }
            // The tool variant is stamped on every saved annotation, whether or not anything else
            // changed.
            annotation.getInternal().setVariant(toolVariant);
            if (annotation.getColor() != cardToSave.getColor()) {
                annotation.setColor(cardToSave.getColor());
            }
            // Icon names only exist on note annotations; other types keep their icon on the card
            // alone.
            if (annotation instanceof NoteAnnotation) {
                // Only update if it has changed.
                if (!((NoteAnnotation) annotation).getIconName().equals(cardToSave.getIconName())) {
                    ((NoteAnnotation) annotation).setIconName(cardToSave.getIconName());
                }
            }
        }

        // Stop recording after saving the entire batch of annotations to save.
        if (currentRecorder != null) {
            // Earlier annotations in the batch had their recorders closed when
            // updateCurrentlyEditedAnnotation moved on; this closes the recorder of the last one.
            currentRecorder.stopRecording();
            currentRecorder = null;
            lastEditedAnnotation = null;
        }

        // Runs even when the list was empty.
        annotationProvider.synchronizeToBackend();
    }

    @Override
    public void updateAnnotationContents(@NonNull NoteEditorContentCard cardToBeUpdated, @Nullable String newContent) {
        Annotation annotation = cardToBeUpdated.getAnnotation();
        if (annotation == null) {
            return;
        }
        // Writing the same text to both the annotation and the card means a later saveAnnotations
        // finds them equal and skips setContents.
        updateCurrentlyEditedAnnotation(annotation);
        annotation.setContents(newContent);
        cardToBeUpdated.setContentText(newContent);
    }

    @Override
    public void updateAnnotationColor(
        @NonNull NoteEditorAnnotationContentCard cardToBeUdpated,
        @ColorInt int newAnnotationColor
    ) {
        Annotation annotation = cardToBeUdpated.getAnnotation();
        // Color changes go to the annotation immediately and the card is updated to match, so
        // saveAnnotations sees no difference.
        updateCurrentlyEditedAnnotation(annotation);
        annotation.setColor(newAnnotationColor);
        cardToBeUdpated.setColor(newAnnotationColor);
    }

    @Override
    public void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard cardToBeUpdated, @NonNull String iconName) {
        Annotation annotation = cardToBeUpdated.getAnnotation();
        updateCurrentlyEditedAnnotation(annotation);
        // For non-note annotations only the card stores the icon name.
        if (annotation instanceof NoteAnnotation) {
            ((NoteAnnotation) annotation).setIconName(iconName);
        }
        cardToBeUpdated.setIconName(iconName);
    }

    /**
     * Remove / delete the given annotation card from the note editor.
     *
     * @return {@code false} if the card has no annotation, {@code true} otherwise.
     */
    @Override
    public boolean deleteAnnotation(@NonNull NoteEditorContentCard cardToBeDeleted) {
        Annotation annotation = cardToBeDeleted.getAnnotation();
        if (annotation == null) {
            return false;
        }

        // Annotations other than notes only have their contents cleared.
        if (annotation.getType() != AnnotationType.NOTE) {
            // Non-note annotations stay on the page; only their contents are cleared, and the edit
            // recorder is not switched for them.
            annotation.setContents(null);
            return true;
        }

        // Note annotations are removed from the page.
        annotationProvider.removeAnnotationFromPage(annotation);
        // Passing null closes the recorder of the previously edited annotation and leaves none
        // open.
        updateCurrentlyEditedAnnotation(null);

        return true;
    }

    @Override
    public void deleteAnnotationReplies(@NonNull NoteEditorContentCard cardToBeDeleted) {
        Annotation annotation = cardToBeDeleted.getAnnotation();
        if (annotation == null) {
            return;
        }

        // Each flattened reply is removed from its page; the annotation on the card itself is left
        // in place.
        Single
            .C0(() -> annotationProvider.getFlattenedAnnotationReplies(annotation, true))
            .K1((annotationReplies) -> {
                for (Annotation reply : annotationReplies) {
                    annotationProvider.removeAnnotationFromPage(reply);
                }
            });
    }

    @NonNull
    @Override
    public NoteEditorContentCard getEditedAnnotationCardItem() {
        // Created on first call and cached, so repeated calls return the same card.
        if (editedAnnotationCardItem == null) {
            editedAnnotationCardItem = createCardItemForAnnotation(editedAnnotation);
        }
        return editedAnnotationCardItem;
    }

    @NonNull
    @Override
    public Observable<List<NoteEditorContentCard>> getCommentThreadObservable() {
        if (!allowsShowingCommentThreads()) {
            // Without comment thread support the thread holds the edited annotation's card alone.
            return Observable.just(Collections.singletonList(getEditedAnnotationCardItem()));
        }

        return annotationProvider
            .getFlattenedAnnotationRepliesAsync(editedAnnotation)
            .P0(replies -> {
                // Capacity is replies plus one because the edited annotation's card always goes
                // first; replies get new cards on each emission while the head card is reused.
                ArrayList<NoteEditorContentCard> cardItems = new ArrayList<>(replies.size() + 1);
                cardItems.add(getEditedAnnotationCardItem());
                for (Annotation reply : replies) {
                    cardItems.add(createCardItemForAnnotation(reply));
                }
                return cardItems;
            })
            .r2();
    }

    @ColorInt
    @Override
    public List<Integer> getStyleBoxPickerColors() {
        return noteColors;
    }

    @Override
    public List<String> getStyleBoxPickerIcons() {
        return noteIcons;
    }

    @Nullable
    @Override
    public String getCurrentIconName() {
        return getEditedAnnotationCardItem().getIconName();
    }

    @Override
    public boolean hasImmediateCardItem() {
        // Always true, because the edited annotation's card can be built synchronously from the
        // field.
        return true;
    }

    @Override
    public boolean isAnnotationContentSharingEnabled() {
        return pdfConfiguration.getEnabledShareFeatures().contains(ShareFeatures.NOTE_EDITOR_CONTENT_SHARING);
    }

    @Override
    public boolean isAnnotationStyleEditingEnabled() {
        // Style editing needs a note annotation with unlocked contents and at least one of the two
        // pickers enabled.
        return (
            isAnnotationEditingEnabled() &&
            editedAnnotation.getType() == AnnotationType.NOTE &&
            !editedAnnotation.hasLockedContents() &&
            (isAnnotationStyleColorPickerEnabled() || isAnnotationStyleIconPickerEnabled())
        );
    }

    @Override
    public boolean isAnnotationStyleColorPickerEnabled() {
        // Enabled only when a color configuration exists and lists COLOR among its supported
        // properties.
        return (
            annotationDefaultsColorProvider != null &&
            annotationDefaultsColorProvider.getSupportedProperties().contains(AnnotationProperty.COLOR)
        );
    }

    @Override
    public boolean isAnnotationStyleIconPickerEnabled() {
        // Enabled only when an icon configuration exists and lists NOTE_ICON among its supported
        // properties.
        return (
            annotationDefaultsNoteIconProvider != null &&
            annotationDefaultsNoteIconProvider.getSupportedProperties().contains(AnnotationProperty.NOTE_ICON)
        );
    }

    @NonNull
    @Override
    public String getTitle() {
        // Both a null and an empty subject fall back to the localized note type name.
        if (TextUtils.isEmpty(editedAnnotation.getSubject())) {
            return fallbackTitle;
        }
        return editedAnnotation.getSubject();
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        // Requires both the feature check against the configuration and the presentation-level
        // editability of the edited annotation.
        return (
            Modules.getFeatures().canEditAnnotation(pdfConfiguration, editedAnnotation) &&
            PresentationUtils.isAnnotationEditable(editedAnnotation)
        );
    }

    @NonNull
    @Override
    public String getCurrentAuthorName() {
        String creator = annotationPreferences.getAnnotationCreator();
        // A missing creator becomes an empty string, so a new reply never gets a null creator.
        return creator == null ? "" : creator;
    }

    @NonNull
    @Override
    public NoteEditorAnnotationContentCard createNewEmptyReplyAnnotationCardItem() {
        // The reply takes the edited annotation's page and bounding box and starts with empty
        // contents.
        Annotation replyAnnotation = new NoteAnnotation(
            editedAnnotation.getPageIndex(),
            editedAnnotation.getBoundingBox(),
            "",
            null
        );

        replyAnnotation.setInReplyTo(editedAnnotation);
        replyAnnotation.setCreator(getCurrentAuthorName());
        replyAnnotation.setCreatedDate(Calendar.getInstance().getTime());

        EnumSet<AnnotationFlags> flags = replyAnnotation.getFlags();
        // The flags set is read, extended and written back; HIDDEN keeps the reply from being
        // displayed on the page as an annotation of its own.
        flags.add(AnnotationFlags.HIDDEN);
        replyAnnotation.setFlags(flags);
        replyAnnotation.getInternal().setVariant(toolVariant);

        // Add the hidden reply to the page of the edited annotation.
        annotationProvider.addAnnotationToPage(replyAnnotation);
        // Recording starts only after the reply is on the page, so later edits to its card are
        // recorded against it.
        updateCurrentlyEditedAnnotation(replyAnnotation);
        return createCardItemForAnnotation(replyAnnotation);
    }

    @Override
    public void appendAnnotationStateChange(
        @NonNull NoteEditorAnnotationContentCard cardItem,
        @NonNull AnnotationStateChange annotationStateChange
    ) {
        Annotation annotation = cardItem.getAnnotation();
        updateCurrentlyEditedAnnotation(annotation);

        // After the state is appended, the summary is fetched again so the card shows the new
        // review state.
        annotationProvider.appendAnnotationState(annotation, annotationStateChange);

        AnnotationReviewSummary reviewSummary = annotationProvider.getReviewSummary(
            annotation,
            annotationPreferences.getAnnotationCreator()
        );
        cardItem.setAnnotationReviewSummary(reviewSummary);
    }

    @Override
    public void setLastNoteColor(int color) {
        // Stored per tool and variant, so it becomes the last-used color for new notes of this
        // variant.
        annotationPreferences.setColor(AnnotationTool.NOTE, toolVariant, color);
    }

    @Override
    public void setLastNoteIcon(@NonNull String icon) {
        annotationPreferences.setNoteAnnotationIcon(AnnotationTool.NOTE, toolVariant, icon);
    }

    @Override
    @ColorInt
    public int getNoteAnnotationColor() {
        // A transparent color is treated as unset; for example, a note with no color yields
        // defaultNoteColor instead.
        int annotationColor = PresentationUtils.getAnnotationColor(editedAnnotation);
        // If the color is not set in the annotation, use default from preferences.
        return annotationColor == Color.TRANSPARENT ? defaultNoteColor : annotationColor;
    }

    /**
     * No subscription is held by this model, so there is nothing to release.
     */
    @Override
    public void unsubscribeAnnotation() {}

    /**
     * This model never reports changes, so the listener is not stored.
     */
    @Override
    public void setModelChangeListener(@Nullable NoteEditorContract.ModelChangeListener modelChangeListener) {}

    private void updateCurrentlyEditedAnnotation(@Nullable Annotation annotation) {
        // Repeated edits to the same annotation stay in one recording; for example, changing a
        // card's text and then its color yields a single recorded edit. Passing null when nothing
        // is being edited also does nothing.
        if (lastEditedAnnotation == annotation) {
            return;
        }

        // Finish recording the edits of the previously edited annotation.
        if (currentRecorder != null && lastEditedAnnotation != null) {
            // The variant is set on the previous annotation before its recorder stops.
            lastEditedAnnotation.getInternal().setVariant(toolVariant);
            currentRecorder.stopRecording();
            currentRecorder = null;
        }

        lastEditedAnnotation = annotation;
        if (annotation != null) {
            // A fresh recorder is created for each newly edited annotation and started at once, so
            // it captures the next property change.
            currentRecorder = AnnotationPropertyEditRecorder.forAnnotation(annotation, onEditRecordedListener);
            currentRecorder.startRecording();
        }
    }

    /**
     * Edits reach the annotations as they are made, so there is no pending state to save here.
     */
    @Override
    public void saveCurrentEdits() {}

    /**
     * Edits are applied directly to the annotations, so this model keeps no buffered state to
     * throw away.
     */
    @Override
    public void discardCurrentEdits() {}
}
