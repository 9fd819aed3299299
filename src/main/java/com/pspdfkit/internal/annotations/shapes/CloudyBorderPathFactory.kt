package com.pspdfkit.internal.annotations.shapes

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF

import com.pspdfkit.internal.utilities.MathUtils

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Internal class used to generate cloudy border paths of given intensity for rectangle and ellipse.
 */

private const val PI = 3.14159265358979323846264338327950288f

private const val CLOUD_BORDER_EFFECT_BASE_RADIUS = 4.25f
private const val CLOUD_BORDER_EFFECT_STEP_RATIO = 1.75f
private const val CLOUD_BORDER_OVERLAP = 0.30f

private fun Float.isNaN(): Boolean = java.lang.Float.isNaN(this)

private fun computeEllipticArcCenterPoints(step: Float, points: ArrayList<PointF>, pointsSize: Int): List<PointF> {
    val newPoints = ArrayList<PointF>(pointsSize)

    var leftOverDistance = 0f
    for (i in 1..pointsSize) {
        val startPoint = points[i - 1]
        // The modulo wraps the last segment back to the first point, closing the outline.
        val endPoint = points[i % pointsSize]

        val distanceInSegments = startPoint.distanceTo(endPoint) / step
        // Calculate how much we need to advance in X and Y coordinates in order to cover the distance in `distanceInSegments`.
        val advanceX = (endPoint.x - startPoint.x) / distanceInSegments
        val advanceY = (endPoint.y - startPoint.y) / distanceInSegments

        // Advance start point so leftOverDistance is considered.
        var curX = startPoint.x + (advanceX / step) * leftOverDistance
        var curY = startPoint.y + (advanceY / step) * leftOverDistance

        while ((advanceX <= 0 && curX >= endPoint.x || advanceX >= 0 && curX <= endPoint.x) &&
            (advanceY <= 0 && curY >= endPoint.y || advanceY >= 0 && curY <= endPoint.y)
        ) {
            newPoints.add(PointF(curX, curY))
            curX += advanceX
            curY += advanceY
        }
        // How far past the end point the next step would have landed, scaled from the x overshoot
        // to a distance. The next segment starts that far in, so the spacing stays `step` across
        // segment joins.
        leftOverDistance = step / abs(advanceX) * abs(endPoint.x - curX)
    }

    return newPoints
}

private fun computeCloudPolygonPath(centerPoints: List<PointF>, arcRadius: Float, clockwise: Boolean, fixPath: Boolean, path: Path): Path {
    // With fewer than two centers the path is returned unchanged.
    if (centerPoints.size < 2) return path
    var previousCenterPoint = centerPoints.last()

    var index = 0
    while (index < centerPoints.size) {
        val centerPoint = centerPoints[index]

        // Equality uses a 0.01 tolerance on each axis.
        if (centerPoint.equalTo(previousCenterPoint)) {
            // Ignore this point because it will not create a good arc if joined with next point.
            index++
            continue
        }

        var i = index
        var nextCenterPoint = centerPoints[(i + 1) % centerPoints.size]
        while (centerPoint.equalTo(nextCenterPoint)) {
            // Wrapped back to the current index, so every point is equal to this one.
            if (index == (i + 1) % centerPoints.size) {
                // We were not able to find an intersection because all points are equal.
                return path
            }
            i++
            nextCenterPoint = centerPoints[(i + 1) % centerPoints.size]
        }

        // Open paths draw no arc at the first and last center points.
        if (fixPath || !(centerPoint.equalTo(centerPoints.last()) || centerPoint.equalTo(centerPoints.first()))) {
            var startArcAngle = rotationForCirclesIntersection(centerPoint, previousCenterPoint, arcRadius, clockwise)
            var endArcAngle = rotationForCirclesIntersection(centerPoint, nextCenterPoint, arcRadius, !clockwise)
            // NaN on both sides means neither neighbour lies within 2·arcRadius.
            if (startArcAngle.isNaN() && endArcAngle.isNaN()) {
                // There is no intersection between both circles, draw a line first.
                path.lineTo(nextCenterPoint.x, nextCenterPoint.y)
                index = i + 1
                continue
            }

            if (startArcAngle.isNaN()) {
                // Only one neighbour intersects, so the arc covers the half circle opposite the
                // other intersection.
                startArcAngle = endArcAngle + PI
            }

            if (endArcAngle.isNaN()) {
                endArcAngle = startArcAngle + PI
            }

            val cw = clockwise
            addArcToPath(path, centerPoint, arcRadius, if (cw) startArcAngle else endArcAngle,
                calculateSweepAngle(clockwise, startArcAngle, endArcAngle) + CLOUD_BORDER_OVERLAP, clockwise)
        }
        // Add 1 so we ignore all points equal to the current point based on the check earlier in this 'while'.
        index = i + 1
        previousCenterPoint = centerPoint
    }

    // Only closed outlines of at least three centers are closed.
    if (fixPath && centerPoints.size >= 3) {
        path.close()
    }
    return path
}

private fun addArcToPath(path: Path, centerPoint: PointF, arcRadius: Float, startAngle: Float, sweepAngle: Float, clockwise: Boolean) {
    if (!clockwise) {
        // Arc starts drawing counter clock wise from the angle which is used to move to the initial point, unlike the clock where it starts drawing from the same position as the initial angle.
        // In order to keep this consistent, we're drawing the arc on the opposite direction for clockwise drawings and counter clockwise drawings.
        addBezierArc(path, centerPoint, arcRadius, startAngle, sweepAngle, clockwise)
    } else {
        // Path.arcTo takes degrees while every angle here is in radians. Without forceMoveTo, a
        // line joins the current point to the arc start.
        path.arcTo(RectF(centerPoint.x - arcRadius, centerPoint.y - arcRadius, centerPoint.x + arcRadius, centerPoint.y + arcRadius),
            Math.toDegrees(startAngle.toDouble()).toFloat(), Math.toDegrees(sweepAngle.toDouble()).toFloat())
    }
}

/**
 * Appends an arc to [path], approximated by cubic Bézier curves that each cover at most a quarter circle.
 */
fun addBezierArc(path: Path, center: PointF, radius: Float, startAngle: Float, extent: Float, clockwise: Boolean) {
    val fragmentAngle = calculateCurveFragmentAngle(extent)
    var isFirstFragment = true
    val isPositive = fragmentAngle > 0f
    val halfFragmentAngle = fragmentAngle / 2f
    val fragmentsCount = numberOfCurveFragments(extent)
    // Distance of the control points from the fragment ends, relative to the radius.
    val controlFactor = abs((1f - cos(halfFragmentAngle.toDouble())) * (4f / 3f) / sin(halfFragmentAngle.toDouble())).toFloat()
    // Counter-clockwise arcs walk the fragments backwards and emit each cubic end to start, so
    // drawing runs from startAngle + extent back to startAngle.
    val fragments = if (clockwise) 0 until fragmentsCount else (0 until fragmentsCount).reversed()
    for (i in fragments) {
        val fragmentEnd = (i + 1) * fragmentAngle + startAngle
        val fragmentStart = i * fragmentAngle + startAngle
        val cosStart = cos(fragmentStart)
        val cosEnd = cos(fragmentEnd)
        val sinStart = sin(fragmentStart)
        val sinEnd = sin(fragmentEnd)
        val centerX = center.x
        val startX = radius * cosStart + centerX
        val centerY = center.y
        val startY = radius * sinStart + centerY
        val control1X = (if (isPositive) cosStart - controlFactor * sinStart else controlFactor * sinStart + cosStart) * radius + centerX
        val control1Y = (if (isPositive) cosStart * controlFactor + sinStart else sinStart - cosStart * controlFactor) * radius + centerY
        val control2X = (if (isPositive) controlFactor * sinEnd + cosEnd else cosEnd - controlFactor * sinEnd) * radius + centerX
        val control2Y = (if (isPositive) sinEnd - controlFactor * cosEnd else controlFactor * cosEnd + sinEnd) * radius + centerY
        val endX = centerX + radius * cosEnd
        val endY = centerY + radius * sinEnd
        if (clockwise) {
            if (isFirstFragment) {
                if (path.isEmpty) {
                    path.moveTo(startX, startY)
                } else {
                    path.lineTo(startX, startY)
                }
                isFirstFragment = false
            }
            path.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY)
        } else {
            if (isFirstFragment) {
                if (path.isEmpty) {
                    path.moveTo(endX, endY)
                } else {
                    path.lineTo(endX, endY)
                }
                isFirstFragment = false
            }
            path.cubicTo(control2X, control2Y, control1X, control1Y, startX, startY)
        }
    }
}

/**
 * Number of Bézier fragments needed so that none of them spans more than a quarter circle.
 */
private fun numberOfCurveFragments(extent: Float): Int {
    if (abs(extent) <= PI / 2) {
        return 1
    }
    return ceil(abs(extent) / (PI / 2)).toInt()
}

/**
 * The fragment angle keeps the sign of the extent, which selects the control-point formulas.
 */
private fun calculateCurveFragmentAngle(extent: Float): Float {
    if (abs(extent) <= PI / 2) {
        return extent
    }
    return extent / numberOfCurveFragments(extent)
}

private fun calculateSweepAngle(clockwise: Boolean, startAngle: Float, passingAngle: Float): Float {
    val sweepAngle: Float
    if (clockwise) {
        // Clockwise sweep from start to passing angle, wrapping through 2π when passing is
        // smaller. For start 5 and passing 1, the sweep is 2π − 4 ≈ 2.283.
        sweepAngle = if (startAngle - passingAngle > 0) PI * 2 - startAngle + passingAngle else passingAngle - startAngle
    } else {
        sweepAngle = if (startAngle - passingAngle > 0) startAngle - passingAngle else PI * 2 - passingAngle + startAngle
    }
    return sweepAngle
}

fun createCloudyBorderPathForEllipse(rect: RectF, intensity: Float, reusePath: Path?): Path {
    val newPath = reusePath ?: Path()
    newPath.reset()
    val arcRadius = getArcRadius(intensity)
    // Inset rect to make sure the generated path does not escape of the given rectangle.
    rect.inset(arcRadius, arcRadius)
    val xRadius = rect.width() / 2f
    val yRadius = rect.height() / 2f
    // A zero-width or zero-height ellipse yields an empty path.
    if (xRadius == 0f || yRadius == 0f) {
        newPath.reset()
        return newPath
    }

    // The arc radius never exceeds the smaller semi-axis.
    val smallestRadius = min(arcRadius, min(xRadius, yRadius))

    val numberOfPoints = 360
    val pointsSize = numberOfPoints + 1
    val ellipsePoints = ArrayList<PointF>(pointsSize)
    val angleStep = (2 * PI) / numberOfPoints
    var angle = 0f

    val ovalCenterX = rect.left + xRadius
    val ovalCenterY = rect.top + yRadius

    for (i in 0 until pointsSize) {
        val pt = PointF((ovalCenterX + xRadius * kotlin.math.cos(angle)), ovalCenterY + yRadius * kotlin.math.sin(angle))
        ellipsePoints.add(pt)
        angle += angleStep
    }

    val perimeter = calculatePolygonPerimeter(ellipsePoints)
    val stepDistance = CLOUD_BORDER_EFFECT_STEP_RATIO * smallestRadius

    val stepFactor = (perimeter / stepDistance).toInt().toFloat()

    // Spreads the remainder over all steps so the arcs tile the perimeter evenly. With perimeter
    // 100 and step 7 there are 14 steps and 2 left over, giving a step of about 7.143.
    val extraSpace = if (stepFactor > 0) ((perimeter % stepDistance) / stepFactor) else 0f
    val stepDistanceWithFix = stepDistance + extraSpace

    // Passes 360 rather than 361, so the duplicated end point at angle 2π is not walked as its own
    // segment.
    val centerPoints = computeEllipticArcCenterPoints(stepDistanceWithFix, ellipsePoints, numberOfPoints)
    // Ellipse clouds are always built clockwise and closed.
    return computeCloudPolygonPath(centerPoints, smallestRadius, true, true, newPath)
}

private fun PointF.equalTo(pointF: PointF, tolerance: Float = 1.0E-2f): Boolean {
    return abs(this.x - pointF.x) <= tolerance && abs(this.y - pointF.y) <= tolerance
}

private fun PointF.distanceTo(pointF: PointF): Float {
    return MathUtils.getDistanceBetweenPoints(this.x, this.y, pointF.x, pointF.y)
}

/**
 * Calculates the perimeter of a polygon given its vertices.
 *
 * **Attention**: this method assumes that polygon vertices are in clockwise or counter-clockwise order. If points are not in any of these orders,
 * the result may not be as expected!
 *
 * @param points The list of vertices of the polygon.
 * @return Polygon perimeter.
 */
private fun calculatePolygonPerimeter(points: List<PointF>): Float {
    // The last term adds the closing segment from the final point back to the first.
    return points.foldIndexed(0f) { index, perimeter, point ->
        perimeter + point.distanceTo(if (index == points.size - 1) points[0] else points[index + 1])
    }
}

/**
 * Function to check if the given points are in clock wise or counter clock wise order.
 *
 * @param points List of points.
 * @return true if points are in clock wise order.
 */
private fun arePointsInClockwiseOrder(points: List<PointF>): Boolean {
    var sum = 0f
    var previousPoint = if (points.isNotEmpty()) points[0] else PointF()
    for (idx in 1..points.size) {
        val currentPoint = if (idx == points.size) points[0] else points[idx]
        // Shoelace sum. With y growing downward, as in Android canvas coordinates, a positive sum
        // means clockwise on screen. A zero sum, including an empty list, counts as clockwise.
        sum += previousPoint.x * currentPoint.y - previousPoint.y * currentPoint.x
        previousPoint = currentPoint
    }

    return sum >= 0f
}

/**
 * Calculates the angle of rotation needed from the center point until hitting the intersection between two circles.
 *
 * The point where both circles intersect will be picked based on two things:
 *  1. Which of the two points is the center;
 *  2. And if we want to get that point when rotating clockwise or counter-clockwise
 *
 *  Both circles should overlap each other. If they don't, [Float.NaN] will be returned.
 *
 * @param center1 Point corresponding to the center of the first circle.
 * @param center2 Point corresponding to the center of the second circle.
 * @param arcRadius Radius to be used
 * @return Rotation angle.
 */
private fun rotationForCirclesIntersection(center1: PointF, center2: PointF, arcRadius: Float, clockwise: Boolean): Float {
    val halfDistance = sqrt(((center1.y - center2.y) * (center1.y - center2.y) + (center1.x - center2.x) *
        (center1.x - center2.x)).toDouble()) * 0.5f

    // acos gives the angle between the line of centers and the radius to an intersection point. It
    // is NaN when the centers are more than 2·arcRadius apart. With radius 4 and centers 4 apart,
    // acos(0.5) = π/3.
    val cosInput = halfDistance / arcRadius
    val angleToRotate = acos(cosInput)

    // Return non-normalized angle not being treated (e.g.: atan2 result is between -Pi and +Pi).
    var theta = atan2((center2.y - center1.y).toDouble(), (center2.x - center1.x).toDouble())
    // Normalizes theta to [0, 2π) so sweep calculations compare angles in the same range.
    if (theta < 0f) {
        theta += 2 * PI
    }

    val angleFinal: Double
    if (clockwise) {
        angleFinal = theta + angleToRotate
    } else {
        angleFinal = theta - angleToRotate
    }
    return angleFinal.toFloat()
}

/**
 * This method will generate a new list in which a new PointF was inserted into given list coordinates interval with a constant step.
 * Having all those PointF will allow us build a cloudy rectangle or polygon, combining them with cloud arcs build on new generated list
 * of PointF.
 *
 * @param step distance between points
 * @param isClosed indicates whether a segment from the last point back to the first one is added.
 * @param controlPoints list of control points to calculate distances and generate new CenterPoints.
 * @return List<PointF> instance
 */
private fun computeArcCenterPoints(controlPoints: List<PointF>, step: Float, isClosed: Boolean): List<PointF> {
    val centerPoints = ArrayList<PointF>()

    // A closed outline gets one extra segment from the last point back to the first.
    val finalSize = if (isClosed) controlPoints.size + 1 else controlPoints.size
    for (i in 1 until finalSize) {
        val startAt = controlPoints[i - 1]
        val finishAt = if (i == controlPoints.size) controlPoints[0] else controlPoints[i]
        if (startAt.equalTo(finishAt)) {
            // Ignore points which are equal.
            continue
        }
        val ctrlPointsDistance = startAt.distanceTo(finishAt)

        val intervalPoints = (ctrlPointsDistance / step)
        val intervalPointsAsInt = intervalPoints.toInt()
        // Divides by the count plus one so points land exactly on both ends. For distance 20 and
        // step 7, the advance is 20/3 and four points are added. Shared corners appear twice and
        // are skipped later as equal points.
        val advanceX = (finishAt.x - startAt.x) / (intervalPointsAsInt + 1)
        val advanceY = (finishAt.y - startAt.y) / (intervalPointsAsInt + 1)
        var curX = startAt.x
        var curY = startAt.y
        // Adds the start point, the interior points and the end point.
        for (index in 0 until (intervalPointsAsInt + 2)) {
            centerPoints.add(PointF(curX, curY))
            curX += advanceX
            curY += advanceY
        }
    }

    return centerPoints
}

/**
 * Returns the radius calculated for the cloud border effect given its intensity.
 */
fun getArcRadius(intensity: Float): Float {
    // For example, intensity 2 gives a radius of 8.5.
    return intensity * CLOUD_BORDER_EFFECT_BASE_RADIUS
}

/**
 * This method will generate a cloudy rectangle.
 */
fun createCloudyBorderPathForRectangle(rect: RectF, intensity: Float, reusePath: Path?): Path {
    val arcRadius = getArcRadius(intensity)
    // This insets the caller's RectF in place, keeping arcs inside the original bounds.
    rect.inset(arcRadius, arcRadius)
    val controlPoints = ArrayList<PointF>(4)
    controlPoints.add(PointF(rect.left, rect.top))
    controlPoints.add(PointF(rect.right, rect.top))
    controlPoints.add(PointF(rect.right, rect.bottom))
    controlPoints.add(PointF(rect.left, rect.bottom))
    return createCloudyBorderPathForPolygon(controlPoints, intensity, reusePath)
}

/**
 * This method will generate a cloudy polygon.
 */
fun createCloudyBorderPathForPolygon(points: List<PointF>, intensity: Float, reusePath: Path?, isClosedPolygon: Boolean = true): Path {
    val radius = getArcRadius(intensity)
    val newPath = reusePath ?: Path()
    newPath.reset()
    // Centers are spaced by 1.75 radii, less than two, so neighbouring circles overlap and have
    // intersection points.
    val patternSize = CLOUD_BORDER_EFFECT_STEP_RATIO * radius
    // Fewer than three points are never closed.
    val shouldCloseShape = isClosedPolygon && points.count() >= 3
    val inClockwiseOrder = arePointsInClockwiseOrder(points)
    val arcCenterPoints = computeArcCenterPoints(points, patternSize, shouldCloseShape)
    return computeCloudPolygonPath(arcCenterPoints, radius, inClockwiseOrder, shouldCloseShape, newPath)
}
