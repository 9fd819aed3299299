/*
 * Builds an Android Path for a line-end decoration and answers questions about line-end types for
 * the shapes in this package. createLineEndPath draws each shape around the origin, which is the
 * line's endpoint, and the arrow tips point along positive x. A transformation by the caller
 * presumably places the result, since no rotation toward the line is applied here. The two boolean
 * queries sort the end types into groups, and the length helpers give the decoration's size from
 * the stroke width.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LineEndType;

class LineEndsDrawingHelper {

    /**
     * The default length is 12 plus 1.75 times the stroke width. For example, a stroke width of 4
     * gives 12 + 7 = 19.
     */
    public static final float LINE_END_LENGTH_SLOPE = 1.75f;
    public static final float LINE_END_LENGTH_CONSTANT_TERM = 12f;

    public LineEndsDrawingHelper() {
    }

    @NonNull
    public static Path createLineEndPath(@NonNull LineEndType lineEndType, float drawingHeight, float drawingWidth) {

        Path path = new Path();
        Matrix transformationMatrix = new Matrix();

        // halfHeight places the arrow tip on the x axis, while halfTriangleWidth is the
        // half-extent across the line (y) for every shape.
        float halfHeight = drawingHeight * 0.5f;
        float halfTriangleWidth = drawingWidth * 0.5f;

        switch (lineEndType) {
            // The path returns to the tip before close(), so the closing segment retraces the
            // first arm and the base between the two arms is never drawn.
            case OPEN_ARROW:
                path.moveTo(-drawingWidth, halfTriangleWidth);
                path.lineTo(halfHeight, 0);
                path.lineTo(-drawingWidth, -halfTriangleWidth);
                path.lineTo(halfHeight, 0);
                path.close();
                break;
            case BUTT:
                path.moveTo(0, halfTriangleWidth);
                path.lineTo(0, -halfTriangleWidth);
                break;
            case SLASH:
                path.moveTo(0, -halfTriangleWidth);
                path.lineTo(0, halfTriangleWidth);
                // The vertical bar is first rotated 30 degrees about the origin and then shifted
                // by halfHeight along x.
                transformationMatrix.setRotate(30);
                transformationMatrix.postTranslate(halfHeight, 0);
                path.transform(transformationMatrix);
                break;
            case REVERSE_OPEN_ARROW:
                path.moveTo(drawingWidth, halfTriangleWidth);
                path.lineTo(halfHeight, 0);
                path.lineTo(drawingWidth, -halfTriangleWidth);
                path.lineTo(halfHeight, 0);
                path.close();
                break;
            case REVERSE_CLOSED_ARROW:
            case CLOSED_ARROW:
                // The reverse closed arrow has its tip at the origin and its base at
                // +drawingWidth. The shift at the end of this method moves the base to x = 0 and
                // the tip to -drawingWidth.
                if (lineEndType == LineEndType.REVERSE_CLOSED_ARROW) {
                    path.moveTo(0, 0);
                    path.lineTo(drawingWidth, halfTriangleWidth);
                    path.lineTo(drawingWidth, -halfTriangleWidth);
                } else {
                    path.moveTo(-drawingWidth, halfTriangleWidth);
                    path.lineTo(halfHeight, 0);
                    path.lineTo(-drawingWidth, -halfTriangleWidth);
                }
                path.close();
                break;
            case SQUARE:
                // The box spans x from -drawingWidth to 0 and y from -half to +half, so each side
                // is drawingWidth. For example, width 10 gives x from -10 to 0 and y from -5 to 5.
                final RectF square = new RectF(-drawingWidth, -halfTriangleWidth, 0, -halfTriangleWidth + drawingWidth);
                path.moveTo(square.left, square.top);
                path.lineTo(square.right, square.top);
                path.lineTo(square.right, square.bottom);
                path.lineTo(square.left, square.bottom);
                path.close();
                break;
            case CIRCLE:
                final RectF circle = new RectF(-drawingWidth, -halfTriangleWidth, 0, -halfTriangleWidth + drawingWidth);
                // Corner radii of half the width and half the height round the box into a circle
                // inscribed in the same box the square uses.
                path.addRoundRect(circle, circle.width() / 2f, circle.height() / 2f, Path.Direction.CW);
                break;
            case DIAMOND:
                // The vertices run left (-w, 0), bottom (-w/2, w/2), right (0, 0), top (-w/2,
                // -w/2), so the diamond ends exactly at the endpoint.
                path.moveTo(-drawingWidth, 0);
                path.lineTo(-halfTriangleWidth, -halfTriangleWidth + drawingWidth);
                path.lineTo(0, 0);
                path.lineTo(-halfTriangleWidth, -halfTriangleWidth);
                path.close();
                break;
            case NONE:
                break;
        }

        // Reverse arrows are built on the positive side and shifted back by their width here.
        if (lineEndType == LineEndType.REVERSE_OPEN_ARROW || lineEndType == LineEndType.REVERSE_CLOSED_ARROW) {
            transformationMatrix.setTranslate(-drawingWidth, 0);
            path.transform(transformationMatrix);
        }

        return path;
    }

    /**
     * Returns whether a line end needs the full line to be drawn.
     */
    public static boolean lineEndNeedsFullLine(@NonNull LineEndType lineEndType) {
        // Only NONE, OPEN_ARROW, BUTT and SLASH return true. Every other type falls through to
        // false.
        switch (lineEndType) {
            case NONE:
            case OPEN_ARROW:
            case BUTT:
            case SLASH:
                return true;
        }
        return false;
    }

    /**
     * Returns whether a line end is filled with fill color or not.
     */
    public static boolean isLineEndFilled(@NonNull LineEndType lineEndType) {
        // These are exactly the five closed outlines. The open and bar-shaped ends and NONE return
        // false.
        switch (lineEndType) {
            case CLOSED_ARROW:
            case REVERSE_CLOSED_ARROW:
            case SQUARE:
            case CIRCLE:
            case DIAMOND:
                return true;
        }
        return false;
    }

    public static float getDefaultPdfLineEndLength(@NonNull PointF end, @NonNull PointF start, float strokeWidth) {
        return getLineEndLength(end, start, strokeWidth, LINE_END_LENGTH_SLOPE, LINE_END_LENGTH_CONSTANT_TERM);
    }

    public static float getLineEndLength(@NonNull PointF end, @NonNull PointF start, float strokeWidth, float slope, float constantTerm) {
        // PointF.equals compares coordinates, so a zero-length line gets no line end at all,
        // whatever the stroke width.
        if (end.equals(start)) {
            return 0f;
        } else {
            return constantTerm + strokeWidth * slope;
        }
    }
}
