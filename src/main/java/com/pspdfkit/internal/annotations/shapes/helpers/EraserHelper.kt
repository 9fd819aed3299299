/*
 * Splits freehand lines wherever an eraser touches them, and provides the single function that
 * does this. For each line, it first collects the index of every point lying within reach of any
 * eraser point. It then cuts the line at those indexes and keeps the runs of points between them
 * as separate lines. Lines that no eraser point reaches are passed through unchanged.
 */
@file:JvmName("EraserHelper")

package com.pspdfkit.internal.annotations.shapes.helpers

import android.graphics.PointF
import com.pspdfkit.internal.utilities.MathUtils
import kotlin.math.pow

/**
 * Erase lines
 *
 * @param lines The original list of lines
 * @param lineWidth Line width
 * @param eraseRadius The radius of the eraser
 * @param erasedPoints The points to erase
 */
fun eraseLines(
    lines: List<List<PointF>>,
    lineWidth: Float,
    eraseRadius: Float,
    vararg erasedPoints: PointF
): List<List<PointF>> {
    // A point is erased when its squared distance to an eraser point is below (eraseRadius +
    // lineWidth / 2)², so the stroke's half width widens the eraser; for example, radius 10 and
    // width 4 give 12² = 144.
    val distanceSquaredToRemove = (eraseRadius + lineWidth / 2f).pow(2).toDouble().toFloat()
    val newLines = ArrayList<List<PointF>>(lines.size)
    val segmentsToRemove = ArrayList<Int>()

    lines.forEach { line ->
        segmentsToRemove.clear()
        // Reset for every line, so each line is cut from its own start.
        var lastRemovedSegmentIndex = 0

        line.forEachIndexed points@{ segmentIndex, listPointF ->
            erasedPoints.forEach { erasedPoint ->
                if (MathUtils.getDistanceBetweenPointsSqr(
                        listPointF.x,
                        listPointF.y,
                        erasedPoint.x,
                        erasedPoint.y
                    ) < distanceSquaredToRemove
                ) {
                    segmentsToRemove.add(segmentIndex)
                    // Once one eraser point hits, the remaining eraser points are skipped, so each
                    // index is recorded at most once and the list stays ascending.
                    return@points
                }
            }
        }

        if (segmentsToRemove.isNotEmpty()) {
            // For 5 points with indexes 1 and 2 removed, index 1 keeps [p0], index 2 yields an
            // empty run and is skipped, and the tail keeps [p3, p4].
            segmentsToRemove.forEach { index ->
                if (index - lastRemovedSegmentIndex > 0) {
                    newLines.add(line.subList(lastRemovedSegmentIndex, index))
                }
                lastRemovedSegmentIndex = index + 1
            }

            if (lastRemovedSegmentIndex < line.size) {
                newLines.add(line.subList(lastRemovedSegmentIndex, line.size))
            }
        } else {
            // Lines with no erased points, including empty ones, are added as the same list
            // object.
            newLines.add(line)
        }
    }
    return newLines
}
