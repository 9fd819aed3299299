/*
 * Helpers for selecting rotated annotations. One derives the unrotated content size by swapping
 * the bounding box width and height when the combined annotation and page rotation is 90 or 270.
 * The scale handles are split into corner and side lists, each ordered clockwise from the top, and
 * page rotations map to a corner index offset.
 */
package com.pspdfkit.internal.views.annotations.selection

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import kotlin.jvm.JvmStatic

internal class RotationHelper {
    companion object {
        fun inferContentSizeForAnnotation(annotation: Annotation): RectF {
            // sort() orders the rect's edges so that width and height are not negative.
            val boundingBox: RectF = annotation.boundingBox.apply { sort() }
            var annotationRotation: Int = annotation.internal.rotation
            annotationRotation += annotation.internal.pageRotation
            // Example: annotation rotation 270 plus page rotation 180 gives 450, which reduces to
            // 90, so width and height swap.
            annotationRotation %= 360

            val contentWidth: Float
            val contentHeight: Float
            when (annotationRotation) {
                90, 270 -> {
                    contentWidth = boundingBox.height()
                    contentHeight = boundingBox.width()
                }
                else -> {
                    contentWidth = boundingBox.width()
                    contentHeight = boundingBox.height()
                }
            }
            // Only the size carries meaning; the rect always starts at the origin.
            return RectF(0f, 0f, contentWidth, contentHeight)
        }

        /**
         * Clockwise order from top-left, so moving along the list by an offset turns a corner by
         * quarter turns.
         */
        @JvmStatic
        internal val cornerScaleHandles: List<ScaleHandle> = listOf(
            ScaleHandle.TOP_LEFT,
            ScaleHandle.TOP_RIGHT,
            ScaleHandle.BOTTOM_RIGHT,
            ScaleHandle.BOTTOM_LEFT
        )

        /**
         * Same clockwise order, so each side sits at the index of the corner before it.
         */
        @JvmStatic
        internal val sideScaleHandles: List<ScaleHandle> = listOf(
            ScaleHandle.TOP_CENTER,
            ScaleHandle.CENTER_RIGHT,
            ScaleHandle.BOTTOM_CENTER,
            ScaleHandle.CENTER_LEFT
        )

        // Maps a page rotation in degrees to the number of corner positions to shift by.
        @JvmStatic
        fun getPageRotationCornerOffset(pageRotation: Int): Int = when (pageRotation) {
            // In a four-entry list, an offset of 3 equals one step back when wrapped; values other
            // than the listed rotations fall back to 0.
            0 -> 0
            90 -> 3
            180 -> 2
            270 -> 1
            else -> 0
        }
    }
}
