/*
 * Picks where the next circle of the given radius goes, or returns null when the pair search finds
 * no spot. The first circle is centred horizontally with its top at y = 0. With one circle, or
 * when both tolerances exceed the diameter, it zeroes the tolerance refs and tries random tangent
 * spots around the placed circles. In every other case it collects the spots tangent to each pair
 * of placed circles and picks one at random. Every candidate must pass the given
 * RandomAdjacentCircleCheck.
 */
package com.dorderio.app.widget


import kotlin.jvm.internal.Ref

internal class RandomAdjacentCircleFactory(
    private val circles: Circles,
    private val availableWidth: Int,
    private val radius: Double,
    private val diameter: Double,
    private val protrusionToleranceLeft: Ref.IntRef,
    private val protrusionToleranceRight: Ref.IntRef,
    private val inBoundsAndNoOverlap: RandomAdjacentCircleCheck
) {
    operator fun invoke(): Circles.Circle? = when {
        circles.circleList.isEmpty() -> Circles.Circle(availableWidth / 2.0, radius, radius)
        circles.circleList.size == 1 || Math.min(protrusionToleranceLeft.element, protrusionToleranceRight.element) > diameter -> {
            // Fall back to random spots around each circle, with no protrusion allowed
            protrusionToleranceLeft.element = 0
            protrusionToleranceRight.element = 0

            var possibleAdjacent: Circles.Circle? = null

            // Each pass gives every placed circle one random whole-degree angle, and passes repeat
            // until one spot passes the check.
            while (possibleAdjacent == null) {
                for (circleInLineUp in circles.circleList) {
                    val distance = radius + circleInLineUp.radius
                    val randomAngle = Math.toRadians(Circles.random.nextInt(360).toDouble())
                    // Using the sum of the radii as the distance makes the two circles touch. For
                    // example, with radii 10 and 10 at an angle of 90°, the offsets truncate to
                    // (0, 20), which puts the new circle directly below.
                    val tryX = circleInLineUp.x + (distance * Math.cos(randomAngle)).toInt()
                    val tryY = circleInLineUp.y + (distance * Math.sin(randomAngle)).toInt()
                    val newCircle = Circles.Circle(tryX, tryY, radius)

                    if (inBoundsAndNoOverlap.isInBoundsAndNoOverlap(newCircle)) {
                        possibleAdjacent = newCircle
                    }

                    if (possibleAdjacent != null)
                        break
                }
            }

            possibleAdjacent
        }
        else -> {
            // Try out the adjacent placements between most pairs of circles
            val circlePairs = mutableSetOf<Pair<Circles.Circle, Circles.Circle>>()

            // This builds every unordered pair with the first index below the second, so 4 circles
            // give 6 pairs.
            circles.circleList.forEachIndexed { index, circle1 ->
                circles.circleList.drop(index + 1).forEach { circle2 ->
                    circlePairs += circle1 to circle2
                }
            }

            val possibleAdjacentList = arrayListOf<Circles.Circle>()

            circlePairs.forEach {
                // adjacentCircles gives two candidate spots for each pair, and each spot is kept
                // only if it passes the check.
                val adjacentCircle = circles.adjacentCircles(it.first, it.second, radius)

                if (inBoundsAndNoOverlap.isInBoundsAndNoOverlap(adjacentCircle.first))
                    possibleAdjacentList += adjacentCircle.first

                if (inBoundsAndNoOverlap.isInBoundsAndNoOverlap(adjacentCircle.second))
                    possibleAdjacentList += adjacentCircle.second
            }

            // The pick is uniform over the surviving spots, and the result is null when none
            // passed.
            if (possibleAdjacentList.isNotEmpty())
                possibleAdjacentList[Circles.random.nextInt(possibleAdjacentList.size)]
            else
                null
        }
    }
}
