package com.pspdfkit.ui.annotations;

import android.widget.EditText;

import com.pspdfkit.annotations.Annotation;

import org.jetbrains.annotations.NotNull;

/**
 * This interface can be used in cases where customizing the appearance/behaviour of views that
 * appear when an annotation is selected is needed.
 */
public interface AnnotationViewsListener {

    /**
     * A view for changing the annotation text has been created.
     *
     * @param annotation the annotation we are creating the {@code editText} for.
     * @param editText   the view that is added. Enhance it to customize functionality and look.
     */
    void onAnnotationEditTextViewCreated(@NotNull Annotation annotation, @NotNull EditText editText);
}
