/*
 * Accepts a candidate only if it stays within availableWidth, widened by the current tolerance
 * refs, does not cross y = 0, and overlaps no placed circle by more than overlapTolerance.
 */
package com.dorderio.app.widget


import kotlin.jvm.internal.Ref
import kotlin.math.hypot

internal class RandomAdjacentCircleCheck(
    private val circles: Circles,
    private val protrusionToleranceLeft: Ref.IntRef,
    private val availableWidth: Int,
    private val protrusionToleranceRight: Ref.IntRef,
    private val overlapTolerance: Double
) {
    /**
     * For example, with radii 10 and 10 and an overlapTolerance of 2, the candidate is rejected
     * when the centres are less than 18 apart.
     */
    fun isInBoundsAndNoOverlap(circle: Circles.Circle): Boolean =
        circle.x - circle.radius >= -protrusionToleranceLeft.element &&
            circle.x + circle.radius <= availableWidth + protrusionToleranceRight.element &&
            circle.y - circle.radius >= 0 && circles.circleList.none { other ->
                hypot((circle.x - other.x).toDouble(), (circle.y - other.y).toDouble()) < (circle.radius + other.radius) - overlapTolerance
            }
}
