package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.LineEndType;

/**
 * Helper class for operations with shape annotations.
 */
public class ShapeAnnotationUtils {

    /**
     * Gets the bounding box for the line end indicated by {@code lineEndType}
     * connecting points {@code from} and {@code to} for the specified {@code lineWidth}.
     *
     * @param from        Starting line point.
     * @param to          Ending line point.
     * @param lineEndType The type of the line end.
     * @param lineWidth   The width of the line.
     * @return The bounding box of the line end.
     */
    @NonNull
    public static RectF getLineEndBoundingBox(@NonNull PointF from, @NonNull PointF to,
                                              @NonNull LineEndType lineEndType, float lineWidth) {
        final double angle = Math.atan2(from.y - to.y, to.x - from.x);
        Matrix matrix = new Matrix();
        matrix.setRotate((float) Math.toDegrees(Math.PI - angle));
        matrix.postTranslate(from.x, from.y);

        RectF boundingBox = new RectF();
        float defaultShapeLineEndLength = LineEndsDrawingHelper.getDefaultPdfLineEndLength(from, to, lineWidth);
        Path lineEnd = LineEndsDrawingHelper.createLineEndPath(lineEndType, lineWidth,
                defaultShapeLineEndLength);
        // When the line end path is empty, the returned box stays an empty RectF with all sides at
        // 0.
        if (!lineEnd.isEmpty()) {
            lineEnd.transform(matrix);

            lineEnd.computeBounds(boundingBox, true);
            // Enlarge the bounding box for the diagonal of the square of sizes `lineWidth`.
            final float enlargeSize = -(float) (Math.sqrt(2) * lineWidth / 2d);
            // A negative inset grows the box by half the diagonal of a lineWidth square on each
            // side. For example, width 4 grows each side by about 2.83.
            boundingBox.inset(enlargeSize, enlargeSize);
        }
        return boundingBox;
    }

    /**
     * Return line width grow for the bounding box based on the type of the shape annotation.
     *
     * @return line width grow for the bounding box based on the type of the shape annotation.
     */
    public static float getLineWidthGrowForAnnotationBoundingBox(@NonNull AnnotationType shapeType, float lineWidth, float cloudBorderIntensity) {
        // A cloudy border takes precedence over the shape type: (arc radius + width) × 2.
        if (cloudBorderIntensity > 0) {
            return (CloudyBorderPathFactory.getArcRadius(cloudBorderIntensity) + lineWidth) * 2;
        }

        switch (shapeType) {
            case LINE:
                return (float) (Math.sqrt(2) * lineWidth);
            case POLYLINE:
            case POLYGON:
                // Use length of 10x diagonal of line width square of sizes `lineWidth`.
                return Math.max((float) Math.sqrt(2) * lineWidth, lineWidth * 10 / 2f);
            default:
                return lineWidth;
        }
    }

    public static float getLineWidthGrowForAnnotationBoundingBox(@NonNull final Annotation annotation) {
        // Intensity counts only for a CLOUDY effect. Otherwise 0 skips the cloudy branch.
        final float cloudBorderQuadraticGrow = annotation.getBorderEffect() == BorderEffect.CLOUDY
                ? annotation.getBorderEffectIntensity() : 0;
        return getLineWidthGrowForAnnotationBoundingBox(annotation.getType(), annotation.getBorderWidth(),
                cloudBorderQuadraticGrow);
    }
}
