/*
 * Note-creation mode handler for the Instant comment marker tool. It reports that tool and, before
 * each new note annotation is added, marks the note as an Instant comment root and then lets the
 * inherited note preparation run.
 */
package com.pspdfkit.instant.internal.views.page;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class InstantCommentMarkerCreationModeHandler extends NoteCreationModeHandler {

    public InstantCommentMarkerCreationModeHandler(
            @NonNull final AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull final AnnotationToolVariant annotationToolVariant
    ) {
        super(specialModeHandler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        // Reported instead of the plain note tool, while the inherited note-creation behaviour
        // stays otherwise unchanged.
        return AnnotationTool.INSTANT_COMMENT_MARKER;
    }

    @Override
    public void prepareNewAnnotationBeforeAdding(@NonNull final NoteAnnotation annotation) {
        // Mark the new note annotation as an Instant comment root.
        annotation.getInternal().markAsInstantCommentRoot();
        // The root mark is set before the inherited preparation runs.
        super.prepareNewAnnotationBeforeAdding(annotation);
    }
}
