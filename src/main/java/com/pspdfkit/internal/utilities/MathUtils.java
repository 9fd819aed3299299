package com.pspdfkit.internal.utilities;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Math helper functions.
 */
public class MathUtils {

    /**
     * Rounds up given number to power of 2. E.g.:
     * 14 -> 16
     * 16 -> 16
     * 17 - > 32
     *
     * @param numberToRound number to round up. Must be greater than 0.
     * @return number which is >= numberToRound that is power of 2
     */
    public static int ceilToPowerOf2(int numberToRound) {
        // For 14, highestOneBit gives 8, which is doubled to 16; an exact power of two such as 16
        // is returned unchanged. An input of 0 returns 0.
        final int closestLowerPowerOf2 = Integer.highestOneBit(numberToRound);
        return closestLowerPowerOf2 == numberToRound ? numberToRound : closestLowerPowerOf2 * 2;
    }

    /**
     * Clamps value between min and max value. Min has precedence (i.e. min = 5, max = 4, value will
     * be 5).
     *
     * @param value        value to clamp
     * @param minimalValue minimal value in closed range
     * @param maximalValue maximal value in closed range
     */
    public static int clamp(int value, int minimalValue, int maximalValue) {
        // Min is applied after max, which gives the lower bound precedence: value 10, min 5, max 4
        // gives min(10, 4) = 4, then max(5, 4) = 5.
        return Math.max(minimalValue, Math.min(value, maximalValue));
    }

    /**
     * Clamps value between min and max value. Min has precedence (i.e. min = 5, max = 4, value will
     * be 5).
     *
     * @param value        value to clamp
     * @param minimalValue minimal value in closed range
     * @param maximalValue maximal value in closed range
     */
    public static float clamp(float value, float minimalValue, float maximalValue) {
        // A NaN value passes through both Math calls and comes back as NaN.
        return Math.max(minimalValue, Math.min(value, maximalValue));
    }

    /**
     * Checks if two float point values are equal taking an epsilon of 1e-08 into account.
     *
     * @param a first floating point value
     * @param b second floating point value
     * @return <code>true</code> if values are equal, otherwise <code>false</code>
     */
    public static boolean equal(float a, float b) {
        // The tolerance is absolute, not relative. For magnitudes around 1 or larger, adjacent
        // floats are further apart than 1e-8, so only identical values pass.
        return Math.abs(a - b) < 1e-8f;
    }

    /**
     * Checks if two double point values are equal taking an epsilon of 1e-08 into account.
     *
     * @param a first floating point value
     * @param b second floating point value
     * @return <code>true</code> if values are equal, otherwise <code>false</code>
     * @see #equal(float, float)
     */
    public static boolean equal(double a, double b) {
        return Math.abs(a - b) < 1e-8;
    }

    /**
     * Returns the maximum value in a collection.
     *
     * @param values An array of values.
     * @return the largest of the values.
     */
    public static int max(int... values) {
        // An empty argument list returns Integer.MIN_VALUE.
        int maxValue = Integer.MIN_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > maxValue) {
                maxValue = values[i];
            }
        }
        return maxValue;
    }

    /**
     * Returns the minimum value in a collection.
     */
    public static int min(int... values) {
        // An empty argument list returns Integer.MAX_VALUE.
        int minValue = Integer.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < minValue) {
                minValue = values[i];
            }
        }
        return minValue;
    }

    /**
     * Returns the maximum value in a collection.
     *
     * @param values An array of values.
     * @return the largest of the values.
     */
    public static float max(float... values) {
        // Float.MIN_VALUE is the smallest positive float, so the most negative start is
        // -Float.MAX_VALUE. This is also the result for empty input. NaN elements never compare
        // greater, so they are skipped.
        float maxValue = -Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > maxValue) {
                maxValue = values[i];
            }
        }
        return maxValue;
    }

    /**
     * Returns the minimum value in a collection.
     */
    public static float min(float... values) {
        // An empty argument list returns Float.MAX_VALUE. NaN elements never compare smaller, so
        // they are skipped.
        float minValue = Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < minValue) {
                minValue = values[i];
            }
        }
        return minValue;
    }

    /**
     * Rounds the given float to the given number of decimal places.
     */
    public static float round(float value, @IntRange(from = 0) int numberOfDecimalPlaces) {
        if (numberOfDecimalPlaces < 0) {
            throw new IllegalArgumentException("numberOfDecimalPlaces must be >= 0");
        }
        // The float's shortest decimal form is used, so 0.1f is rounded from "0.1". NaN or
        // infinite values make the BigDecimal constructor throw NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        // HALF_UP rounds ties away from zero, e.g. 1.25f to one place gives 1.3.
        bigDecimal = bigDecimal.setScale(numberOfDecimalPlaces, RoundingMode.HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * Returns the square of the distance between the point described by x1 and y1 and the point
     * described by x2 and y2.
     */
    public static float getDistanceBetweenPointsSqr(float x1, float y1, float x2, float y2) {
        // Skipping the square root keeps this cheap when distances are only compared against each
        // other or against a squared threshold.
        final float diffX = x1 - x2;
        final float diffY = y1 - y2;
        return diffX * diffX + diffY * diffY;
    }


    /**
     * Returns the distance between the point described by x1 and y1 and the point described
     * by x2 and y2.
     */
    public static float getDistanceBetweenPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(getDistanceBetweenPointsSqr(x1, y1, x2, y2));
    }

    /**
     * Intersects the infinite line through (a1, a2) and (b1, b2) with the infinite line through
     * (c1, c2) and (d1, d2). Lines (0,0)-(2,2) and (0,2)-(2,0) give a denominator of -8 and the
     * point (1, 1). Parallel lines make the denominator 0, so the float division yields Infinity
     * or NaN instead of throwing.
     */
    @NonNull
    public static PointF getLinesIntersection(final float a1, final float a2, final float b1, final float b2, final float c1, final float c2, final float d1, final float d2) {
        PointF pointF = new PointF();
        pointF.x = ((a1 * b2 - a2 * b1) * (c1 - d1) - (a1 - b1) * (c1 * d2 - c2 * d1)) / ((a1 - b1) * (c2 - d2) - (a2 - b2) * (c1 - d1));
        pointF.y = ((a1 * b2 - a2 * b1) * (c2 - d2) - (a2 - b2) * (c1 * d2 - c2 * d1)) / ((a1 - b1) * (c2 - d2) - (a2 - b2) * (c1 - d1));
        return pointF;
    }

    /**
     * Returns the shortest distance between a point and a line defined by two points.
     */
    public static float getDistanceBetweenPointAndLine(
            final float x,
            final float y,
            final float lineX0,
            final float lineY0,
            final float lineX1,
            final float lineY1) {
        double distance;

        final float diffX = lineX1 - lineX0;
        final float diffY = lineY1 - lineY0;

        // The numerator is the absolute cross product, twice the triangle area. Dividing by the
        // base length leaves the height. Point (0,1) against line (0,0)-(2,0) gives 2 / 2 = 1. The
        // line is infinite, not a segment.
        distance = Math.abs(lineX1 * lineY0 + (x * diffY - y * diffX) - lineY1 * lineX0);

        // If both line points coincide the divisor is 0, giving Infinity or NaN.
        distance /= Math.sqrt(Math.pow(diffX, 2f) + Math.pow(diffY, 2f));

        return (float) distance;
    }

    /**
     * Given a list of points that form a polygon, the method returns if the point given is inside of the specified polygon. This casts a ray from
     * the point and counts the polygon edges it crosses.
     */
    public static boolean isPointInsidePolygon(@NonNull final PointF toCompare, @NonNull final
    List<PointF> points) {
        double maxX, minX, maxY, minY;

        // An empty list throws here. The bounding box lets points clearly outside return early.
        maxX = minX = points.get(0).x;
        maxY = minY = points.get(0).y;
        for (int pCount = 1; pCount < points.size(); pCount++) {
            final PointF point = points.get(pCount);

            minX = Math.min(point.x, minX);
            maxX = Math.max(point.x, maxX);
            minY = Math.min(point.y, minY);
            maxY = Math.max(point.y, maxY);
        }
        if (toCompare.x < minX || toCompare.x > maxX || toCompare.y < minY || toCompare.y > maxY) {
            return false;
        }

        boolean isInside = false;
        // j trails i, so every edge (j, i) is visited once, including the closing edge from the
        // last point back to the first.
        for (int i = 0, j = points.size() - 1;
             i < points.size();
             j = i++) {
            final PointF first = points.get(i);
            final PointF second = points.get(j);
            // The half-open straddle test counts a vertex lying on the ray only once. It also
            // guarantees first.y != second.y, so the division below never divides by zero.
            if ((first.y > toCompare.y) != (second.y > toCompare.y)
                    && toCompare.x < (second.x - first.x) * (toCompare.y - first.y) / (second.y
                    - first.y) + first.x) {
                isInside = !isInside;
            }
        }
        return isInside;
    }

    /**
     * Returns the distance between the point and the nearest edge of a rectangle. If the point is
     * inside the rectangle, the distance to its closest edge is returned.
     */
    public static float getPointDistanceFromRect(@NonNull final PointF point, @NonNull final RectF rect) {
        // dx and dy are the distances to the nearer vertical and horizontal edges.
        final float dx = Math.min(Math.abs(point.x - rect.left), Math.abs(point.x - rect.right));
        final float dy = Math.min(Math.abs(point.y - rect.top), Math.abs(point.y - rect.bottom));
        // RectF.contains expects top < bottom and excludes the right and bottom edges.
        if (rect.contains(point.x, point.y)) {
            return Math.min(dx, dy);
        }
        if (point.x > rect.right || point.x < rect.left) {
            // The point is level with the rect's vertical span, so only the horizontal gap counts.
            if (point.y > rect.top && point.y < rect.bottom) {
                return dx;
            }
            // The point is in a corner region, so the distance is to the nearest corner.
            return (float) Math.sqrt(dy * dy + dx * dx);
        }
        return dy;
    }

    /**
     * Computes gross size of a rectangle if it's rotated by the specified amount.
     */
    public static Size getRotatedSize(@NonNull final Size size, float angle) {
        final double angleRad = Math.toRadians(angle);
        // This is the bounding box of the rotated rect. For 10 x 20, 90 degrees gives about 20 x
        // 10 and 45 degrees gives about 21.2 x 21.2.
        final float width = (float) (Math.abs(size.width * Math.cos(angleRad))
                + Math.abs(size.height * Math.sin(angleRad)));
        final float height = (float) (Math.abs(size.width * Math.sin(angleRad))
                + Math.abs(size.height * Math.cos(angleRad)));
        return new Size(width, height);
    }

    /**
     * Takes a size, rotates a rectangle of this size around its center by absoluteRotation degrees
     * and returns the corners of the rotated rectangle.
     */

    @NonNull
    public static List<PointF> getCornersOfRotatedRect(
            @NonNull final Size size,
            float absoluteRotation) {
        final double angle = Math.toRadians(absoluteRotation);

        // The diagonal looks like this.
        // * |\
        // x | \
        // * |  \ lengthHalfDiagonal * 2.
        // y |   \
        //   | \  \
        //   | _\a_\
        //     x  y
        // The angle is inside the diagonal.
        // the x and y size are known.
        final double lengthHalfDiagonal = Math.sqrt(Math.pow(size.width / 2.0d, 2f)
                + Math.pow(size.height / 2.0d, 2f));

        // The angle a can be calculated using the tan formula. Since all few of the
        // diagonal are the same length, the angle inside the little diagonal is the right
        // side uses the same as the one on the left side of the diagonal.
        final double a = Math.atan2(size.height / 2.0d, size.width / 2.0d);

        // The angle the rectangle has to be rotated should be the angle with which the rectangle
        // has to be rotated to get to the origin. The origin is at Pi with respect to the
        // little diagonal.
        final double angle1 = angle - Math.PI + a;
        // The angle the rectangle has to be rotated should be the angle with which the
        // rectangle has to be rotated to get to the origin. The origin is at 0 with respect to
        // the little diagonal.
        final double angle2 = angle - a;

        // Calculate the corners of the rectangle.
        final float angle1cos = (float) (Math.cos(angle1) * lengthHalfDiagonal);
        final float angle1sin = (float) (Math.sin(angle1) * lengthHalfDiagonal);
        final float angle2cos = (float) (Math.cos(angle2) * lengthHalfDiagonal);
        final float angle2sin = (float) (Math.sin(angle2) * lengthHalfDiagonal);

        // Corners are relative to the rect center. For a 2 x 2 size at 0 degrees the order is
        // (-1,-1), (1,-1), (1,1), (-1,1).
        List<PointF> corners = new ArrayList<>();
        corners.add(new PointF(angle1cos, angle1sin));
        corners.add(new PointF(angle2cos, angle2sin));
        // A rectangle is symmetric about its center, so the remaining corners are the first two
        // negated.
        corners.add(new PointF(-angle1cos, -angle1sin));
        corners.add(new PointF(-angle2cos, -angle2sin));

        return corners;
    }

    /**
     * A rect might be vertical or mirrored along its center making top > bottom or right < left.
     * <p>
     * This checks if a single points is contained inside a given rect, regardless of whether it is
     * mirrored or not.
     *
     * @see RectF#contains(float, float)
     */
    public static boolean rectContains(RectF rect, float x, float y) {
        // Left and top edges are inclusive, right and bottom edges exclusive. When top equals
        // bottom the second branch applies and no point matches.
        return rect.bottom > rect.top
                ? x >= rect.left && x < rect.right && y >= rect.top && y < rect.bottom
                : x >= rect.left && x < rect.right && y >= rect.bottom && y < rect.top;
    }


    /**
     * Returns true if the value lies between from and toValue. The bounds are included if
     * percentage is true and excluded otherwise.
     */
    public static boolean isValueBetween(float value, float from, float toValue, boolean percentage) {
        if (percentage) {
            return value >= from && value <= toValue;
        } else {
            return value > from && value < toValue;
        }
    }

    /**
     * Returns the point, where a line, represented by the two passed in points, is reduced by a given amount. If the length is below 0, the method throws
     * an {@link IllegalArgumentException}.
     */
    public static Point reduceLine(@NonNull final Point start, @NonNull final Point end, final double length) {
        if (length < 0) {
            throw new IllegalArgumentException("Length must be a non-negative value, was: " + length);
        }


        // Start 0,0, end 10,0, length 4: the factor is 0.6 and the result is (6, 0), so end moves
        // toward start by length. A length above the line length gives a negative factor and a
        // point beyond start.
        double startLength = PointF.length(end.x - start.x, end.y - start.y);
        // Reduce the end point.
        double reductionFactor = (startLength - length) / startLength;
        double reductionFactorStartPoint = 1 - reductionFactor;

        // Compute the new point.
        return new Point((int) (start.x * reductionFactorStartPoint + end.x * reductionFactor),
                (int) (start.y * reductionFactorStartPoint + end.y * reductionFactor));
    }

    /**
     * Checks if two rects intersect. This takes into account reversed rects.
     */
    public static Boolean intersectsPdfRect(RectF firstRect, RectF secondRect) {
        // Comparisons are strict, so rects that only touch edges do not intersect. Both rects are
        // expected to have left < right and bottom < top.
        return (firstRect.left < secondRect.right
                && secondRect.left < firstRect.right
                && firstRect.top > secondRect.bottom
                && secondRect.top > firstRect.bottom);
    }

    /**
     * Returns the union of the given PDF rects (bottom < top). Rects that are empty or not sorted
     * are skipped, except for the first one which is the starting point of the union.
     */
    @NonNull
    public static RectF createPdfRectUnion(List<RectF> rects) {
        if (rects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }
        // Copied, so the caller's first rect is not modified. Union of (0,10,5,0) and (3,12,8,2)
        // as (left,top,right,bottom) gives (0,12,8,0).
        final RectF union = new RectF(rects.get(0));
        for (int i = 1; i < rects.size(); i++) {
            final RectF rect = rects.get(i);
            if (rect.left < rect.right && rect.bottom < rect.top) {
                if (union.left < union.right && union.bottom < union.top) {
                    if (union.left > rect.left) {
                        union.left = rect.left;
                    }
                    if (union.top < rect.top) {
                        union.top = rect.top;
                    }
                    if (union.right < rect.right) {
                        union.right = rect.right;
                    }
                    if (union.bottom > rect.bottom) {
                        union.bottom = rect.bottom;
                    }
                } else {
                    // The union so far is empty, so it is replaced by the current rect.
                    union.left = rect.left;
                    union.top = rect.top;
                    union.right = rect.right;
                    union.bottom = rect.bottom;
                }
            }
        }
        return union;
    }
}
