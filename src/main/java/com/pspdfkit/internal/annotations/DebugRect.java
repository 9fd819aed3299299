/*
 * Outlines a rectangle given in PDF page coordinates with a one-colour stroke on the page canvas.
 * updateDisplay converts the page rectangle into view coordinates through the current matrix, and
 * draw strokes that result, so draw shows an empty rectangle until updateDisplay has run.
 */
package com.pspdfkit.internal.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.model.PageDrawable;
import com.pspdfkit.internal.utilities.TransformationUtils;

public class DebugRect implements PageDrawable {

    @NonNull
    private static final Paint debugPaint;

    @NonNull
    private final RectF drawRect;
    private final RectF pageRect;

    static {
        Paint paint = new Paint();
        debugPaint = paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFF0000);
    }

    public DebugRect(RectF rectF) {
        // Kept by reference, so later changes to the passed RectF appear after the next
        // updateDisplay.
        this.pageRect = rectF;
        this.drawRect = new RectF();
    }

    @Override
    public void draw(Context context, @NonNull Canvas canvas) {
        canvas.drawRect(this.drawRect, debugPaint);
    }

    @Override
    public void updateDisplay(@NonNull Matrix matrix) {
        // Writes the converted coordinates into drawRect in place, reusing one object across
        // matrix updates.
        TransformationUtils.convertPdfRectToViewRect(this.pageRect, this.drawRect, matrix);
    }
}
