/*
 * Lays out a growing group of circles around the first one. The first circle is centered at the
 * top. The second touches an existing circle at a random angle. Later circles are chosen from
 * spots that touch two existing circles at once. addCircle keeps calling placeCircle, letting
 * circles spill further past the sides after each failed try. It then appends the result to the
 * shared circles list that every validity check reads. Circle turns a result into layout params.
 */
package com.dorderio.app.widget

import android.view.View
import android.view.ViewGroup
import com.dorderio.core.base.dpToPx
import java.util.Random
import kotlin.jvm.internal.Ref
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 *  Places views in circles that touch each other, allowing only a small overlap between them.
 */
interface Circles {

    class Circle(
        val x: Double,
        val y: Double,
        val r: Double
    ) {
        /**
         * Gives the view the circle's bounding square, truncated to pixels; x=50, y=30, r=20 gives
         * 40x40 with start margin 30 and top margin 10.
         */
        fun applyMargins(lp: ViewGroup.MarginLayoutParams) {
            lp.width = (r * 2).toInt()
            lp.height = lp.width

            lp.marginStart = (x - r).toInt()
            lp.topMargin = (y - r).toInt()
        }

        fun applySize(lp: ViewGroup.LayoutParams) {
            // Size the view to the square inscribed in the circle
            val size = (SQRT_OF_2 * r).toInt()
            lp.width = size
            lp.height = size
        }
    }

    val circles: MutableList<Circle>

    /**
     * Needs a laid-out view, since width is read here; width 300 with padding 10 on each side
     * gives viewDiameter 280, and factor 0.5 gives rMax 70.
     */
    fun View.addCircle(factor: Double): Circle {
        val viewDiameter = width - paddingLeft - paddingRight
        val dMax = viewDiameter * factor
        val rMax = dMax / 2
        val rMin = dpToPx(1f).toDouble()

        var circle: Circle? = null

        val usedEdgeLeft = Ref.IntRef()
        val usedEdgeRight = Ref.IntRef()

        // There is no retry cap; the loop ends only when a pass returns a circle, possibly from
        // the random fallback.
        while (circle == null) {
            circle = placeCircle(viewDiameter, rMax, usedEdgeLeft, usedEdgeRight, dMax, rMin)

            // Each failed pass lets circles extend further past the side edges by the padding,
            // and by at least one pixel; once both sides exceed diameterMax, placement falls back
            // to random positions.
            usedEdgeLeft.element += paddingLeft.coerceAtLeast(1)
            usedEdgeRight.element += paddingRight.coerceAtLeast(1)
        }

        circles += circle

        return circle
    }

    private fun placeCircle(
        viewDiameter: Int,
        radiusTarget: Double,
        usedEdgeLeft: Ref.IntRef,
        usedEdgeRight: Ref.IntRef,
        diameterMax: Double,
        radiusMin: Double
    ): Circle? {
        if (circles.isEmpty())
            return Circle(
                x = viewDiameter / 2.0,
                y = radiusTarget, // Touches the top edge
                r = radiusTarget
            )

        // With one circle there are no pairs, so it goes random; resetting both edges means random
        // placements must fit within the view's width.
        if (circles.size == 1 || min(usedEdgeLeft.element, usedEdgeRight.element) > diameterMax) {
            usedEdgeLeft.element = 0
            usedEdgeRight.element = 0

            // Randomly place the circle touching one of the existing circles
            var placed: Circle? = null

            // Each pass tries one random angle per existing circle, in list order, until one fits.
            while (placed == null) {
                for (i in circles) {
                    val r = i.r + radiusTarget
                    val θ = Math.toRadians(RANDOM.nextInt(360).toDouble())
                    // Offsets are truncated to whole pixels, so the center can sit slightly off
                    // exact contact.
                    val x = i.x + (r * cos(θ)).toInt()
                    val y = i.y + (r * sin(θ)).toInt()
                    val potential = Circle(x, y, radiusTarget)

                    if (
                        potential.isPlacementValid(
                            usedEdgeLeft,
                            viewDiameter,
                            usedEdgeRight,
                            radiusMin
                        )
                    ) {
                        placed = potential
                        break
                    }
                }
            }

            return placed
        }

        // With two or more circles, every pair of circles gives two placements touching both of them
        val pairs = mutableSetOf<Pair<Circle, Circle>>()

        // Lists each unordered pair once: n circles give n(n-1)/2 pairs and twice as many
        // candidates.
        circles.dropLast(1).forEachIndexed { i, c1 ->
            circles.drop(i + 1).forEach { c2 ->
                pairs += c1 to c2
            }
        }

        val possiblePlacements = mutableListOf<Circle>()

        pairs.forEach { (c1, c2) ->
            possiblePlacements += intersect(c1, c2, radiusTarget).toList()
        }

        // A null result tells addCircle to widen the edges and try again.
        return possiblePlacements.filter {
            it.isPlacementValid(usedEdgeLeft, viewDiameter, usedEdgeRight, radiusMin)
        }.let {
            if (it.isNotEmpty())
                it[RANDOM.nextInt(it.size)]
            else
                null
        }
    }

    /**
     *  Returns the two circles of radius [r] that touch both [c1] and [c2], using circle-circle intersection.
     */
    fun intersect(c1: Circle, c2: Circle, r: Double): Pair<Circle, Circle> {
        val x0 = c1.x
        val y0 = c1.y
        val r0 = c1.r + r
        val x1 = c2.x
        val y1 = c2.y
        val r1 = c2.r + r

        val dx = x0 - x1
        val dy = y0 - y1
        val d = sqrt(dy * dy + dx * dx)

        // a is the distance from c1 along the center line to the chord midpoint, and h is half the
        // chord. Centers (0,0) and (8,0) with r0=r1=5 give a=4, h=3, and candidates (4,-3) and
        // (4,3). If the circles are too far apart, h is NaN and the later checks reject it.
        val a = (d * d + (r0 * r0 - r1 * r1)) / (2 * d)
        val h = sqrt(r0 * r0 - a * a)

        val xm = a * (x1 - x0) / d + x0
        val ym = a * (y1 - y0) / d + y0

        val offsetX = (y1 - y0) * h / d
        val offsetY = h * (x1 - x0) / d

        return Circle(
            xm + offsetX,
            ym - offsetY,
            r
        ) to Circle(
            xm - offsetX,
            ym + offsetY,
            r
        )
    }

    private fun Circle.isPlacementValid(
        usedEdgeLeft: Ref.IntRef,
        viewDiameter: Int,
        usedEdgeRight: Ref.IntRef,
        radiusMin: Double
    ): Boolean =
        -usedEdgeLeft.element <= x - r && x + r <= viewDiameter + usedEdgeRight.element &&
                0 <= y - r &&
                circles.none {
                    // Touching circles are accepted, since their distance equals the sum of radii;
                    // overlap must stay under radiusMin. The bottom is not bounded.
                    hypot(x - it.x, y - it.y) < r + it.r - radiusMin
                }

    companion object {
        private val RANDOM = Random()
        /**
         * applySize multiplies this by r, so r=50 gives a side of 70.
         */
        private val SQRT_OF_2 = sqrt(2.0)
    }
}
