package com.pspdfkit.internal.views.document;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextSelectionRectangles;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.List;

/**
 * Callback that can be attached to several views to allow them to switch into different modes.
 */
public interface SpecialModeManager {

    /**
     * Forces annotation creation mode to be entered with a given tool.
     *
     * @param tool The annotation tool that should be activated.
     */
    void enterAnnotationCreationMode(@NonNull AnnotationTool tool);

    /**
     * Forces annotation creation mode to be entered with a given tool and tool variant.
     *
     * @param tool        The annotation tool that should be activated.
     * @param toolVariant A variant for the tool.
     */
    void enterAnnotationCreationMode(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant toolVariant);

    /**
     * Forces annotation editing mode to be entered with a given list of annotations.
     *
     * @param selectedAnnotations A list of annotations to be selected in annotation editing mode.
     */
    void enterAnnotationEditingMode(@NonNull List<Annotation> selectedAnnotations);

    /**
     * Enter text selection mode with a specified starting page and a set of already selected text rectangles.
     *
     * @param startPage               Page to enter the text selection mode on.
     * @param textSelectionRectangles Collection of selected text rectangles on a page.
     */
    void enterTextSelectionMode(@IntRange(from = 0) int startPage, @NonNull TextSelectionRectangles textSelectionRectangles);

    /**
     * Enter text selection mode with a specified starting page and an already selected text range.
     *
     * @param startPage             Page to enter the text selection mode on.
     * @param textIndexRangeOnPages Range of already selected text.
     */
    void enterTextSelectionMode(@IntRange(from = 0) int startPage, @NonNull Range textIndexRangeOnPages);

    /**
     * Forces the content editing mode to be entered.
     */
    void enterContentEditingMode();

    /**
     * Forces the form element editing mode to be entered with a given form element.
     *
     * @param selectedFormElement The form element to be selected in form element editing mode.
     */
    void enterFormEditingMode(@NonNull FormElement selectedFormElement);

    /**
     * Implementations must always exit the current active mode.
     */
    void exitCurrentlyActiveMode();
}
