/*
 * Captures which special mode a document view was in so that it can be written to a parcel and
 * rebuilt later. It keeps the active tool and variant, the selected annotations, a selected form
 * element, a text selection and a content editing state. Annotations and the form element are held
 * as ParceledAnnotation wrappers, not live objects. Getting them back is asynchronous and needs a
 * document: getSelectedAnnotations and getSelectedFormElement resolve the wrappers against the
 * document passed in.
 */
package com.pspdfkit.internal.views.document;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that represents the state of a document view special mode.
 */
public class SpecialModeState implements Parcelable {

    @Nullable
    private final AnnotationTool activeAnnotationTool;
    @Nullable
    private final AnnotationToolVariant activeAnnotationToolVariant;
    /**
     * Never null. It is built from the constructor's list or read from the parcel, and may be
     * empty when nothing is selected.
     */
    @NonNull
    private final List<ParceledAnnotation> selectedAnnotations;
    /**
     * The form element is stored as its widget annotation, so it can be parceled like the other
     * annotations and turned back into a form element by getSelectedFormElement.
     */
    @Nullable
    private final ParceledAnnotation selectedFormElementWidgetAnnotation;
    @Nullable
    private final TextSelection textSelection;
    @Nullable
    private final ContentEditingState contentEditingState;

    public SpecialModeState(@Nullable AnnotationTool activeAnnotationTool,
                            @Nullable AnnotationToolVariant activeAnnotationToolVariant,
                            @NonNull List<Annotation> selectedAnnotations,
                            @Nullable FormElement selectedFormElement,
                            @Nullable TextSelection textSelection,
                            @Nullable ContentEditingState contentEditingState) {
        this.activeAnnotationTool = activeAnnotationTool;
        this.activeAnnotationToolVariant = activeAnnotationToolVariant;

        this.selectedFormElementWidgetAnnotation =
                selectedFormElement != null ? new ParceledAnnotation(selectedFormElement.getAnnotation()) : null;

        this.textSelection = textSelection;

        // Each annotation is wrapped at construction. Later changes to the caller's list do not
        // affect this state.
        this.selectedAnnotations = new ArrayList<>(selectedAnnotations.size());
        for (Annotation annotation : selectedAnnotations) {
            this.selectedAnnotations.add(new ParceledAnnotation(annotation));
        }

        this.contentEditingState = contentEditingState;
    }

    /**
     * Only widget annotations can give a form element. Any other type yields an empty Maybe, so
     * the selected form element then resolves to nothing.
     */
    private static MaybeSource<FormElement> toFormElementAsync(Annotation annotation) {
        return annotation.getType() == AnnotationType.WIDGET ? ((WidgetAnnotation) annotation).getFormElementAsync() :
                Maybe.empty();
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        return activeAnnotationTool;
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return activeAnnotationToolVariant;
    }

    @Nullable
    public ContentEditingState getContentEditingState() {
        return contentEditingState;
    }

    /**
     * Resolves each stored annotation against the document on the background scheduler and
     * collects the results into a list.
     */
    @NonNull
    public Single<List<Annotation>> getSelectedAnnotations(@Nullable InternalPdfDocument document) {
        // An empty selection returns at once, without starting any background work.
        if (selectedAnnotations.isEmpty()) {
            return Single.just(Collections.emptyList());
        }

        // A null document makes every item empty, so the result is an empty list. An annotation
        // that fails to resolve is dropped by onErrorComplete instead of failing the whole Single.
        // For example, three stored annotations with one failing give a list of two. The 16 passed
        // to toList is only the list's starting capacity.
        return Observable.fromIterable(this.selectedAnnotations)
                .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                .flatMapMaybe(annotation -> document == null ? Maybe.empty() : annotation.getAnnotation(document).onErrorComplete(), false)
                .toList(16);
    }

    @NonNull
    public Maybe<FormElement> getSelectedFormElement(@Nullable InternalPdfDocument document) {
        // Returns empty when nothing was selected or no document is given. Otherwise it resolves
        // the widget annotation and then asks it for its form element.
        if (selectedFormElementWidgetAnnotation == null || document == null) {
            return Maybe.empty();
        }

        return selectedFormElementWidgetAnnotation.getAnnotation(document)
                .flatMap(SpecialModeState::toFormElementAsync);
    }

    @Nullable
    public TextSelection getTextSelection() {
        return textSelection;
    }

    public boolean hasAnnotationSelection() {
        return !selectedAnnotations.isEmpty();
    }

    public boolean hasFormsSelection() {
        return selectedFormElementWidgetAnnotation != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tool is written as its enum constant name, or a null string when no tool is active.
        // The parcel constructor reads it back with valueOf, so renaming a constant breaks
        // restoring saved states.
        dest.writeString(activeAnnotationTool == null ? null : activeAnnotationTool.name());
        dest.writeParcelable(activeAnnotationToolVariant, 0);
        dest.writeTypedList(selectedAnnotations);
        dest.writeParcelable(selectedFormElementWidgetAnnotation, flags);
        dest.writeParcelable(textSelection, flags);
        dest.writeParcelable(contentEditingState, flags);
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: tool name, variant,
     * annotation list, form widget, text selection, content editing state. Any change to one side
     * must be mirrored on the other.
     */
    public SpecialModeState(Parcel in) {
        final String activeAnnotationToolValue = in.readString();
        activeAnnotationTool = activeAnnotationToolValue == null ? null : AnnotationTool.valueOf(activeAnnotationToolValue);
        activeAnnotationToolVariant = in.readParcelable(AnnotationToolVariant.class.getClassLoader());
        this.selectedAnnotations = in.createTypedArrayList(ParceledAnnotation.CREATOR);
        this.selectedFormElementWidgetAnnotation = in.readParcelable(ParceledAnnotation.class.getClassLoader());
        this.textSelection = in.readParcelable(TextSelection.class.getClassLoader());
        this.contentEditingState = in.readParcelable(ContentEditingState.class.getClassLoader());
    }

    public static final Creator<SpecialModeState> CREATOR = new Creator<SpecialModeState>() {
        @Override
        public SpecialModeState createFromParcel(Parcel source) {
            return new SpecialModeState(source);
        }

        @Override
        public SpecialModeState[] newArray(int size) {
            return new SpecialModeState[size];
        }
    };
}
