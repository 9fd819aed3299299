package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * This class is a helper class that can build a Path representation from a series of points
 * using cubic bezier curves. At least two points are required.
 */
class InkPathInterpolator {

    public InkPathInterpolator() {
    }

    /**
     * Adds a series of points to a Path using cubic Bezier curves.
     *
     * @param path     Path where the bezier interpolation should be added at.
     * @param knotsPts List of knot points. These points will be part of the drawn curve.
     */
    public static void addCubicBezierToPath(@NonNull final Path path, @NonNull final List<PointF> knotsPts) {
        // A line with fewer than two points cannot form a curve and is rejected here, so callers
        // must skip empty and single-point lines.
        if (knotsPts.size() < 2) {
            throw new IllegalArgumentException(
                    "Error building spline for ink annotation. At least two knot points required.");
        }

        final int pointsSize = knotsPts.size();
        final int maxIndex = pointsSize - 1;

        final PointF firstPoint = knotsPts.get(0);
        // Move to the first point before building the bezier curves.
        path.moveTo(firstPoint.x, firstPoint.y);

        // Simplification in the case of two points.
        if (maxIndex == 1) {
            // With two knots the control points sit at one and two thirds of the segment, giving a
            // straight line. For example, (0,0) to (3,6) gives controls (1,2) and (2,4).
            final float cx1 = (2 * knotsPts.get(0).x + knotsPts.get(1).x) / 3;
            final float cy1 = (2 * knotsPts.get(0).y + knotsPts.get(1).y) / 3;
            final float cx2 = 2 * cx1 - knotsPts.get(0).x;
            final float cy2 = 2 * cy1 - knotsPts.get(0).y;
            final PointF endPoint = knotsPts.get(1);
            path.cubicTo(cx1, cy1, cx2, cy2, endPoint.x, endPoint.y);
            return;
        }

        // Calculate first Bezier control points.
        final double[] rhsX = new double[maxIndex];

        // Prepare rhs vector for X axis.
        for (int i = 1; i < maxIndex - 1; i++) {
            rhsX[i] = 4 * knotsPts.get(i).x + 2 * knotsPts.get(i + 1).x;
        }
        // The first row matches diagonal 2.0 in getFirstControlPoints.
        rhsX[0] = knotsPts.get(0).x + 2 * knotsPts.get(1).x;
        // The last row uses diagonal 3.5 in the solver, so its right-hand side (8a + b) is halved
        // to match.
        rhsX[maxIndex - 1] = (8 * knotsPts.get(maxIndex - 1).x + knotsPts.get(maxIndex).x) / 2.0;

        // Solve Ax=B for X axis. Where A is a tridiagonal matrix.
        final double[] tmpArray = new double[maxIndex];
        // tmpArray can serve both solves because the solver writes each tmp[i] before reading it,
        // and never reads index 0.
        final double[] firstControlPointsX = getFirstControlPoints(rhsX, tmpArray);

        // Prepare rhs vector for Y axis.
        final double[] rhsY = new double[maxIndex];
        for (int i = 1; i < maxIndex - 1; i++) {
            rhsY[i] = 4 * knotsPts.get(i).y + 2 * knotsPts.get(i + 1).y;
        }
        rhsY[0] = knotsPts.get(0).y + 2 * knotsPts.get(1).y;
        rhsY[maxIndex - 1] = (8 * knotsPts.get(maxIndex - 1).y + knotsPts.get(maxIndex).y) / 2.0;

        // Solve Ax=B for Y axis.
        final double[] firstControlPointsY = getFirstControlPoints(rhsY, tmpArray);

        // Store the two Bezier control points that define the shape.
        for (int i = 0; i < maxIndex; i++) {
            final float firstCpX = (float) firstControlPointsX[i];
            final float firstCpY = (float) firstControlPointsY[i];
            final float secondCpX;
            final float secondCpY;

            if (i < maxIndex - 1) {
                // The second control point mirrors the next segment's first control point about
                // the shared knot, so the tangents match at each knot.
                secondCpX = (float) ((2 * knotsPts.get(i + 1).x) - firstControlPointsX[i + 1]);
                secondCpY = (float) ((2 * knotsPts.get(i + 1).y) - firstControlPointsY[i + 1]);
            } else {
                // The last segment's second control point is the midpoint between the end knot and
                // its own first control point.
                secondCpX = (float) (knotsPts.get(maxIndex).x + firstControlPointsX[maxIndex - 1]) / 2;
                secondCpY = (float) (knotsPts.get(maxIndex).y + firstControlPointsY[maxIndex - 1]) / 2;
            }
            final PointF nextKnot = knotsPts.get(i + 1);
            path.cubicTo(firstCpX, firstCpY, secondCpX, secondCpY, nextKnot.x, nextKnot.y);
        }
    }

    /**
     * Solves the tridiagonal system for the first bezier control points. The tmp array is used
     * as scratch space and is allocated if null.
     */
    @NonNull
    private static double[] getFirstControlPoints(@NonNull final double[] rhs, @Nullable double[] tmp) {
        final int n = rhs.length;
        final double[] x = new double[n];
        if (tmp == null) {
            tmp = new double[n];
        }
        double b = 2.0;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            // Only the last row uses diagonal 3.5, matching the halved last right-hand side.
            b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i];
        }
        return x;
    }

}
