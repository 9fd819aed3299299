/*
 * Draws a link annotation as a rounded rectangle with a fill and an outline, switches to highlight
 * paints while a touch is down, and runs the link's action on tap. The four paints are static and
 * shared by every instance. They are set from the annotation theme configuration once, on the
 * first draw by any instance, guarded by a static flag. Each instance holds its own current
 * background and border pair. Touch-down selects the highlight pair, and touch-up or touch-reset
 * restores the normal pair.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.ActionSender;
import com.pspdfkit.internal.annotations.AnnotationDrawable;
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;
import com.pspdfkit.internal.utilities.ConfigurationUtils;

public class LinkAnnotationDrawable extends AnnotationDrawable {
    @NonNull
    private final ActionResolver actionResolver;
    @NonNull
    private final static Paint backgroundPaint = new Paint();
    @NonNull
    private final static Paint borderPaint = new Paint();
    @NonNull
    private final static Paint highlightBackgroundPaint = new Paint();
    @NonNull
    private final static Paint highlightBorderPaint = new Paint();
    /**
     * Static, so once one instance has run init, no other instance configures the shared paints
     * again.
     */
    private static boolean paintInitialized = false;
    @NonNull
    private Paint currentBackgroundPaint = backgroundPaint;
    @NonNull
    private Paint currentBorderPaint = borderPaint;
    private boolean highlighted = false;

    public LinkAnnotationDrawable(@NonNull LinkAnnotation annotation, @NonNull ActionResolver actionResolver) {
        super(annotation);
        this.actionResolver = actionResolver;
    }

    private void init() {
        final AnnotationThemeConfiguration annotationThemeConfiguration = ConfigurationUtils.getAnnotationThemeConfiguration();

        paintInitialized = true;

        // Configure paints.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setXfermode(mode);
        backgroundPaint.setColor(annotationThemeConfiguration.linkAnnotationBackgroundColor);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setXfermode(mode);
        borderPaint.setColor(annotationThemeConfiguration.linkAnnotationBorderColor);

        highlightBackgroundPaint.setStyle(Paint.Style.FILL);
        highlightBackgroundPaint.setXfermode(mode);
        highlightBackgroundPaint.setColor(annotationThemeConfiguration.linkAnnotationHighlightBackgroundColor);

        highlightBorderPaint.setStyle(Paint.Style.STROKE);
        highlightBorderPaint.setXfermode(mode);
        highlightBorderPaint.setColor(annotationThemeConfiguration.linkAnnotationHighlightBorderColor);
    }

    @Override
    public void draw(@NonNull Context context, @NonNull Canvas canvas) {
        super.draw(context, canvas);
        if (!paintInitialized) {
            // After configuring the shared paints, the current pair is set back to the normal
            // paints.
            init();
            currentBackgroundPaint = backgroundPaint;
            currentBorderPaint = borderPaint;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives corners of 2 density-independent pixels, so a screen with density 3.0 gets a
        // radius of 6 pixels.
        float radius = 2 * dm.density;
        canvas.drawRoundRect(annotationRect.getScreenRect(), radius, radius, currentBackgroundPaint);
        // The border is drawn after the fill so the outline stays on top of the background.
        canvas.drawRoundRect(annotationRect.getScreenRect(), radius, radius, currentBorderPaint);
    }

    @Override
    public boolean onTap() {
        // The tap is reported as handled even when there is no link annotation or no action to
        // run.
        if (!(annotation instanceof LinkAnnotation)) return true;

        com.pspdfkit.annotations.actions.Action action = ((LinkAnnotation)annotation).getAction();
        if (action == null) return true;

        actionResolver.executeAction(action, new ActionSender(annotation));
        return true;
    }

    @Override
    public boolean onTouchDown() {
        highlighted = true;
        currentBackgroundPaint = highlightBackgroundPaint;
        currentBorderPaint = highlightBorderPaint;
        return true;
    }

    @Override
    public boolean onTouchUp() {
        highlighted = false;
        currentBackgroundPaint = backgroundPaint;
        currentBorderPaint = borderPaint;
        return true;
    }

    @Override
    public boolean onTouchReset() {
        // Returns true only when a highlight was actually cleared, so callers know whether the
        // look changed.
        if (highlighted) {
            highlighted = false;
            currentBackgroundPaint = backgroundPaint;
            currentBorderPaint = borderPaint;
            return true;
        }
        return false;
    }
}
