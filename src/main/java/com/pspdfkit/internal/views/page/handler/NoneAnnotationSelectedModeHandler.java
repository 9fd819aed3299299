/*
 * Only the lifecycle callbacks reach the shared creation handler, and each passes this instance.
 * Every other callback does nothing or returns false, so this handler takes no part in drawing or
 * touch handling.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Page mode handler used when no annotation tool is selected. It only reports entering, exiting
 * and recycling of the mode to the annotation creation handler and ignores drawing and touches.
 */
public class NoneAnnotationSelectedModeHandler implements AnnotationPageModeHandler {

    @NonNull private final AnnotationCreationSpecialModeHandler handler;

    public NoneAnnotationSelectedModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler) {
        this.handler = handler;
    }

    @Override
    @NonNull
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.NONE;
    }

    @NonNull
    @Override
    public AnnotationToolVariant getAnnotationToolVariant() {
        // With no tool there is no specific variant, so the default one is reported.
        return AnnotationToolVariant.defaultVariant();
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.NONE_ANNOTATIONS;
    }

    @Override
    public void onEnterMode(@NonNull SpecialModeView annotationView) {
        handler.onEnterAnnotationCreationMode(this);
    }

    @Override
    public boolean onExitMode() {
        handler.onExitAnnotationCreationMode(this);
        // false is returned here whatever the creation handler did with the exit, and recycling
        // below behaves the same way.
        return false;
    }

    @Override
    public boolean onRecycleMode() {
        handler.onRecycleAnnotationCreationMode(this);
        return false;
    }

    @Override
    public boolean onChangeMode() {
        return false;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // No event is consumed while no tool is selected, so touches are left to other handling.
        return false;
    }

    /**
     * No drawing state depends on the page matrix, so updates are ignored, and onDraw below draws
     * nothing either.
     */
    @Override
    public void onPageViewUpdated(@NonNull Matrix matrix) {

    }

    @Override
    public void onDraw(Canvas canvas) {

    }
}
