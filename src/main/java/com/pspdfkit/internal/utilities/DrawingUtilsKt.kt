/*
 * Rotates points by rotationDelta degrees around a centre point. One Android Matrix is built and
 * applied to each point, producing new PointF objects.
 */
@file:JvmName("DrawingUtilsKt")

package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF

public fun rotatePoints(pointsToRotate: List<PointF>, centrePoint: PointF, rotationDelta: Float): List<PointF> {
    // An empty input list is returned as it is, not copied.
    if (pointsToRotate.isEmpty()) {
        return pointsToRotate
    }

    val matrix = Matrix()
    matrix.postRotate(rotationDelta, centrePoint.x, centrePoint.y)

    val rotatedPoints = ArrayList<PointF>(pointsToRotate.size)
    for (point in pointsToRotate) {
        val floatPoints = floatArrayOf(point.x, point.y)
        matrix.mapPoints(floatPoints)
        rotatedPoints.add(PointF(floatPoints[0], floatPoints[1]))
    }
    return rotatedPoints
}
