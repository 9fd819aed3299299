/*
 * Wraps an annotation as a page drawable that keeps a page rectangle built from the annotation's
 * bounding box at construction and refreshes its screen position whenever the view matrix changes.
 * Every touch handler returns false and draw paints nothing, so any behaviour beyond position
 * tracking comes from subclasses.
 */
package com.pspdfkit.internal.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.model.PageDrawable;
import com.pspdfkit.utils.PageRect;

public class AnnotationDrawable implements PageDrawable {
    @Nullable
    private final Paint debugPaint;
    @NonNull
    protected final Annotation annotation;
    @NonNull
    protected final PageRect annotationRect;

    public AnnotationDrawable(@NonNull Annotation annotation) {
        this.annotation = annotation;
        this.annotationRect = new PageRect(annotation.getBoundingBox());
        this.debugPaint = null;
    }

    @NonNull
    public Annotation getAnnotation() {
        return this.annotation;
    }

    public PageRect getPagePosition() {
        return this.annotationRect;
    }

    public boolean onTap() {
        return false;
    }

    public boolean onTouchDown() {
        return false;
    }

    public boolean onTouchReset() {
        return false;
    }

    public boolean onTouchUp() {
        return false;
    }

    @Override
    public void updateDisplay(Matrix matrix) {
        // Must run after each zoom or scroll change; until it does, the screen coordinates
        // returned through getPagePosition reflect the previous matrix.
        this.annotationRect.updateScreenRect(matrix);
    }

    @Override
    public void draw(Context context, Canvas canvas) {
    }
}
