/*
 * Shows smart-guide lines while a shape is being drawn, and works out points that the dragged end
 * can snap to. drawGuides checks the segment from start to end against fixed 45-degree directions
 * and records snappingPoint. drawSelfGuides checks the end against horizontal and vertical
 * directions through the shape's earlier points and records selfSnappingPoint. Both write into the
 * shared guidePath, which onDraw strokes. drawGuides resets that path but drawSelfGuides only
 * appends to it, so self guides survive only when drawn after drawGuides.
 * getSnappingPointForHelperLinesWithOffset then returns the nearer recorded point if it lies
 * within guideSnapAllowance.
 */
package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.page.handler.styling.ShapeDrawingHelpersStyle
import com.pspdfkit.preferences.PSPDFKitPreferences
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class AngularGuidesHelper(val context: Context) {

    private val shapeDrawingHelpersStyle = ShapeDrawingHelpersStyle(context)
    /**
     * The last snap target from drawGuides; null when no 45-degree guide is close enough.
     */
    private var snappingPoint: PointF? = null
    /**
     * The last snap target from drawSelfGuides; it is reassigned only when some point's direction
     * matches a self guide angle.
     */
    private var selfSnappingPoint: PointF? = null

    // Angles where we should show the helper lines.
    private var supportedAngles: List<Double> = listOf(0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 270.0, 315.0, 360.0)

    // Angles where we should show the self helper lines.
    private var selfGuideAngles: List<Double> = listOf(0.0, 90.0, 180.0, 270.0, 360.0)

    // Defines how far helper lines should be from straight lines in both directions. Default: 2500.
    private val helperLinePadding = 2500

    /**
     * A pixel distance that decides both whether a guide is drawn and whether a recorded snapping
     * point is accepted.
     */
    private val guideSnapAllowance = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)

    /**
     * When false, drawGuides clears snappingPoint, and neither draw method adds anything to
     * guidePath.
     */
    var isGuidedPathVisible = false
    private val guidePath = Path()
    private val guidePaint: Paint
    private val pspdfKitPreferences = PSPDFKitPreferences.get(context)

    init {
        guidePaint = Paint().also {
            it.color = shapeDrawingHelpersStyle.helperLineColor
            it.style = Paint.Style.STROKE
            it.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.pspdf__shape_drawing_helpers_width).toFloat()
        }
    }

    private fun distance(pointA: PointF, pointB: PointF): Double {
        return sqrt(
            (pointA.x - pointB.x).toDouble().pow(2.0) + (pointA.y - pointB.y).toDouble().pow(2.0),
        )
    }

    /**
     * Calculates the angle between startPoint and endPoint.
     */
    private fun getAngle(startPoint: PointF, endPoint: PointF): Double {
        val deltaX = (endPoint.x - startPoint.x).toDouble()
        // Y is negated because screen y grows downward.
        val deltaY = -(endPoint.y - startPoint.y).toDouble()
        val rad = atan2(deltaY, deltaX)
        // Folding atan2's (-π, π] into (0, 2π] makes angles grow clockwise on screen: a point
        // straight right gives 360, down gives 90, left 180 and up 270. That is why both 0 and 360
        // appear in the angle lists.
        val angleRad = if (rad < 0) {
            abs(rad)
        } else {
            2 * PI - rad
        }
        return Math.toDegrees(angleRad)
    }

    /**
     * Predefined helper lines that will be shown if users draw on specific angles. */
    fun drawGuides(startValues: PointF, endValues: PointF) {
        if (!pspdfKitPreferences.isSmartGuidesEnabled) {
            return
        }

        if (!isGuidedPathVisible) {
            snappingPoint = null
            return
        }

        val angle = getAngle(startValues, endValues)
        for (ang in supportedAngles) {
            // The bounds are exclusive and the guides are 45 degrees apart, so at most one angle
            // matches; 0 covers (0, 5) and 360 covers (355, 360].
            if (ang < angle + 5 && ang > angle - 5) {
                val drawLineLength = sqrt(
                    (endValues.x - startValues.x).toDouble().pow(2.0) +
                        (endValues.y - startValues.y).toDouble().pow(2.0),
                )
                val radians = ang * (PI / 180)

                // The guide passes through startValues along the exact angle, from
                // helperLinePadding behind the start to helperLinePadding past the drawn length.
                val guideLineStartX = startValues.x - (cos(radians) * helperLinePadding).toFloat()
                val guideLineStartY = startValues.y - (sin(radians) * helperLinePadding).toFloat()
                val guideLineEndX = startValues.x + (cos(radians) * (drawLineLength + helperLinePadding)).toFloat()
                val guideLineEndY = startValues.y + (sin(radians) * (drawLineLength + helperLinePadding)).toFloat()
                // Example: start (0,0) and end (100,3) give about 1.7 degrees, which matches 0.
                // The guide runs along y = 0 from x -2500 to about 2600, and the end lies 3 px
                // from it. If 3 is under guideSnapAllowance, the snapping point becomes (100.04,
                // 0).
                val helperLineDistance = MathUtils.getDistanceBetweenPointAndLine(
                    endValues.x,
                    endValues.y,
                    guideLineStartX,
                    guideLineStartY,
                    guideLineEndX,
                    guideLineEndY,
                )

                // Clearing here also removes any self guides appended earlier.
                guidePath.reset()
                snappingPoint = null
                if (helperLineDistance < guideSnapAllowance) {
                    guidePath.moveTo(guideLineStartX, guideLineStartY)
                    guidePath.lineTo(guideLineEndX, guideLineEndY)

                    // The snap target sits at the drawn length along the exact guide angle, so the
                    // segment keeps its length.
                    snappingPoint = PointF(
                        startValues.x + (cos(radians) * drawLineLength).toFloat(),
                        startValues.y + (sin(radians) * drawLineLength).toFloat(),
                    )
                }
                // Only the first matching angle is handled; the non-matching angles before it have
                // already cleared the path and snappingPoint.
                return
            } else {
                snappingPoint = null
                guidePath.reset()
            }
        }
    }

    fun drawScaleAdjustedSelfGuides(startPoint: PointF, endPoint: PointF, points: List<PointF>, currentScale: Float) {
        // Only the points are scaled; startPoint and endPoint pass through unchanged, so they must
        // already be in scaled coordinates.
        drawSelfGuides(startPoint, endPoint, points.map { pointF -> PointF(pointF.x * currentScale, pointF.y * currentScale) })
    }

    /**
     * Lines drawn in a separate step or pre-existing paths already contain lines (especially separate lines). */
    fun drawSelfGuides(startPoint: PointF, endPoint: PointF, points: List<PointF>) {
        if (!pspdfKitPreferences.isSmartGuidesEnabled) {
            return
        }

        if (!isGuidedPathVisible) {
            return
        }

        // Not possible to match a guideline to a single line.
        if (points.size <= 2) return

        // The last point is skipped, and any point equal to startPoint is ignored.
        main@ for (i in 0..(points.size - 2)) {
            val nextPoint = points[i]
            if (startPoint == nextPoint) {
                continue
            }

            // This is the direction from the dragged end to each earlier point; it is compared
            // only with horizontal and vertical.
            val angleBetweenPoints = getAngle(endPoint, nextPoint)
            for (angle in selfGuideAngles) {
                if (angle < angleBetweenPoints + 5 && angle > angleBetweenPoints - 5) {
                    val radAngle = (angle * (PI / 180))
                    val lineLength = distance(endPoint, nextPoint)
                    // Rotates endPoint about nextPoint onto the exact axis while keeping its
                    // distance. Example: end (53,100) and point (50,0) give about 268.3 degrees,
                    // which matches 270. (x, y) becomes (50, 100.04), about 3 px from the end, so
                    // a vertical guide from (50,0) is appended if 3 is under the allowance.
                    val x = nextPoint.x - (cos(radAngle) * lineLength).toFloat()
                    val y = nextPoint.y - (sin(radAngle) * lineLength).toFloat()

                    selfSnappingPoint = null
                    if (distance(PointF(x, y), endPoint) < guideSnapAllowance) {
                        guidePath.moveTo(nextPoint.x, nextPoint.y)
                        guidePath.lineTo(x, y)

                        selfSnappingPoint = PointF(x, y)
                    }

                    // The search stops at the first matching point, even when its snap is rejected
                    // by distance.
                    break@main
                }
            }
        }
    }

    fun getSnappingPointForHelperLines(pointF: PointF): PointF = getSnappingPointForHelperLinesWithOffset(pointF, 0f, 0f)

    /**
     * PointF.offset shifts the stored snapping points themselves by (left, top) before they are
     * compared with pointF.
     */
    fun getSnappingPointForHelperLinesWithOffset(pointF: PointF, left: Float, top: Float): PointF {
        if (!pspdfKitPreferences.isSmartGuidesEnabled) {
            // With smart guides off, the input is returned unchanged, whatever points were
            // recorded earlier.
            return pointF
        }

        val currentSnappingPoint = snappingPoint
        val currentSelfSnappingPoint = selfSnappingPoint

        if (currentSnappingPoint != null && currentSelfSnappingPoint != null) {
            // Both snapping points are there but only select the closest one.
            currentSnappingPoint.offset(left, top)
            currentSelfSnappingPoint.offset(left, top)
            var finalPoint = currentSnappingPoint
            // On a tie the self snapping point wins; the chosen point is still dropped if it is
            // farther than guideSnapAllowance from pointF.
            if (!(distance(currentSnappingPoint, pointF) < distance(currentSelfSnappingPoint, pointF))) {
                finalPoint = currentSelfSnappingPoint
            }
            if (distance(finalPoint, pointF) > guideSnapAllowance) {
                return pointF
            }
            return finalPoint
        } else if (currentSnappingPoint != null) {
            // The point with snapping provided is closer to the original drawn point.
            currentSnappingPoint.offset(left, top)
            if (distance(currentSnappingPoint, pointF) > guideSnapAllowance) {
                return pointF
            }
            return currentSnappingPoint
        } else if (currentSelfSnappingPoint != null) {
            // The point with snapping provided is closer to the original drawn point.
            currentSelfSnappingPoint.offset(left, top)
            if (distance(currentSelfSnappingPoint, pointF) > guideSnapAllowance) {
                return pointF
            }
            return currentSelfSnappingPoint
        }
        // Fallback.
        return pointF
    }

    fun hideGuides() {
        // Only the path is cleared; snappingPoint and selfSnappingPoint keep their values.
        guidePath.reset()
    }

    fun onDraw(canvas: Canvas, localVisibleRect: Rect) {
        if (!guidePath.isEmpty) {
            // Save and restore keep the clip to localVisibleRect from affecting later drawing on
            // the canvas.
            canvas.save()
            canvas.clipRect(localVisibleRect)
            canvas.drawPath(guidePath, guidePaint)
            canvas.restore()
        }
    }
}
