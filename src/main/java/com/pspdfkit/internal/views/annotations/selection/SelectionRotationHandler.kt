package com.pspdfkit.internal.views.annotations.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView
import com.pspdfkit.utils.Size
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/** Used to handle the annotation rotation handles and operations. */
internal class SelectionRotationHandler(private val annotationSelectionLayout: AnnotationSelectionLayout) {

    private var scaleHandleRadius = 0
    private val reuseRect = Rect()
    private val visibleReuseRect = Rect()
    private val contentSizeReuse = RectF()
    private val inferredContentSizeReuse = RectF()

    private var selectedViews: List<AnnotationView<Annotation>> = listOf()
    private var rotationAffectsScaleHandleDrawables = true
    private var currentRotation = Double.NaN
    private var initialAnnotationRotation = Double.NaN
    private var initialTouchedRotation = Double.NaN
    private var scaledContentSize = RectF(0f, 0f, 0f, 0f)

    /**
     * Call after modifying the bounding box of the selected view. Used to calculate the correct
     * rotation handle positions as the annotation content size changes.
     */
    fun onBoundingBoxChanged() {
        // The scaled content size is tracked only for a single selection.
        if (selectedViews.size == 1) {
            scaledContentSize.set(getScaledContentSize(selectedViews[0]))
        }
    }

    /**
     * Applies the annotation's initial rotation to the scale handle drawables.
     *
     * @param annotationView Annotation view to which the rotation is being applied.
     */
    private fun applyInitialRotationToScaleHandleDrawables(annotationView: AnnotationView<*>) {
        val annotation = annotationView.getAnnotation()
        requireNotNull(annotation) {
            "annotationView isn't bound to an annotation."
        }

        annotationSelectionLayout.setScaleHandleDrawableInitialRotation(annotation.internal.rotation.toFloat())
        // Resets the drag rotation, so only the annotation's stored rotation applies until a
        // gesture starts.
        annotationSelectionLayout.setScaleHandleDrawableRotation(0f)
    }

    /**
     * Returns the corner points of the selection rectangle rotated to match the annotation selection
     * rotation.
     *
     * The returning list always has points in the same clockwise order.
     *
     * @param annotationView Annotation view to get the corners from.
     * @return List of points with the rectangle corner positions.
     */
    private fun getRotatedCorners(annotationView: AnnotationView<*>): List<PointF> {
        val children = annotationView.getAnnotation()
        requireNotNull(children) {
            "annotationView isn't bound to an annotation."
        }

        val halfAnnotationSelectionLayoutWidth = annotationSelectionLayout.width / 2
        val halfAnnotationSelectionLayoutHeight = annotationSelectionLayout.height / 2

        // The rotation in radians.
        val tilt = getRotationInRad(children) + Math.toRadians(getPageRotation(children).toDouble())

        // Distance from the center to a corner of the content rect grown by the handle radius on
        // every side. Example: content 100x60, radius 10, half extents 60 and 40, diagonal
        // sqrt(3600 + 1600) ≈ 72.1, angle atan2(40, 60) ≈ 0.588 rad.
        val boxDiagonal = Math.sqrt(
            (scaledContentSize.width() / 2.0 + scaleHandleRadius).pow(2.0) +
                (scaledContentSize.height() / 2.0 + scaleHandleRadius).pow(2.0)
        )
        val boxAngle = atan2(
            scaledContentSize.height() / 2.0 + scaleHandleRadius,
            scaledContentSize.width() / 2.0 + scaleHandleRadius
        )

        // First corner of the box calculations.
        val angleRightBottom = (tilt - Math.PI) + boxAngle
        // At zero tilt this first delta points up-left, giving (-60, -40) for the example above.
        // The second delta points up-right, giving (60, -40). Negating both gives the two opposite
        // corners, so the list runs top-left, top-right, bottom-right, bottom-left on screen.
        val boxCornerDeltaX1 = (cos(angleRightBottom) * boxDiagonal).toFloat()
        val boxCornerDeltaY1 = (sin(angleRightBottom) * boxDiagonal).toFloat()

        // Second corner of the box calculations.
        val angleLeftBottom = tilt - boxAngle
        val boxCornerDeltaX2 = (cos(angleLeftBottom) * boxDiagonal).toFloat()
        val boxCornerDeltaY2 = (sin(angleLeftBottom) * boxDiagonal).toFloat()

        return listOf(
            PointF(halfAnnotationSelectionLayoutWidth.toFloat() + boxCornerDeltaX1, halfAnnotationSelectionLayoutHeight.toFloat() + boxCornerDeltaY1),
            PointF(halfAnnotationSelectionLayoutWidth.toFloat() + boxCornerDeltaX2, halfAnnotationSelectionLayoutHeight.toFloat() + boxCornerDeltaY2),
            PointF(halfAnnotationSelectionLayoutWidth.toFloat() - boxCornerDeltaX1, halfAnnotationSelectionLayoutHeight.toFloat() - boxCornerDeltaY1),
            PointF(halfAnnotationSelectionLayoutWidth.toFloat() - boxCornerDeltaX2, halfAnnotationSelectionLayoutHeight.toFloat() - boxCornerDeltaY2)
        )
    }

    val isRotationSupported: Boolean
        get() = if (selectedViews.size == 1) {
            // Only support rotating a single annotation at a time.
            selectedViews[0].getAnnotation()?.isUiRotationSupported ?: false
        } else {
            false
        }

    /** @return How many pixels the rotation handle is moved outwards along the vector from the center. */
    private val rotationHandlePadding: Int
        get() {
            // Don't need to reserve the padding if we don't draw the rotation handle.
            return if (isRotationSupported) (scaleHandleRadius * ROTATION_HANDLE_SIZE).toInt() else 0
        }

    /**
     * Returns the rotation of the annotation in radians, or the rotation in progress if there is one.
     *
     * @param annotation Annotation to get the rotation for.
     * @return The rotation of the annotation, in radians.
     */
    private fun getRotationInRad(annotation: Annotation): Double {
        // NaN means no rotation gesture is in progress, so the stored rotation is used.
        return if (currentRotation.isNaN()) {
            Math.toRadians(annotation.internal.rotation.toDouble())
        } else {
            currentRotation
        }
    }

    private fun getPageRotation(annotation: Annotation): Int {
        return annotation.internal.pageRotation
    }

    /**
     * Calculates the centers of the selection and rotation handles, and stores them in the provided
     * scaleHandleCenters map.
     *
     * @param scaleHandleCenters Map that holds the calculated scale handle points, keyed by their
     *   ScaleHandle enum.
     */
    fun layoutScaleHandles(scaleHandleCenters: Map<ScaleHandle, Point>) {
        // Rotation support implies exactly one selected view, so selectedViews[0] below exists.
        if (!isRotationSupported) {
            return
        }

        // This is relative to the dimensions of view itself. AnnotationSelectionLayout does not
        // always fill the entire screen so we need to use the rect of the actual view.
        val centerX = annotationSelectionLayout.measuredWidth / 2
        val centerY = annotationSelectionLayout.measuredHeight / 2
        val annotationView = selectedViews[0]
        val annotation = annotationView.getAnnotation() ?: return
        val tilt = getRotationInRad(annotation)
        val annotationPageRotation = getPageRotation(annotation)
        val needsFlippedContentSize = annotation.internal.needsFlippedContentSize()

        // The width and height refer to the size of the non-rotated content.
        val width = if (needsFlippedContentSize) scaledContentSize.width() else scaledContentSize.height()
        // When needsFlippedContentSize is false, the two content extents are swapped.
        val height = if (needsFlippedContentSize) scaledContentSize.height() else scaledContentSize.width()

        // The rotation handle sits above the top edge of the selection, on the line through the
        // center that is tilted with the annotation.
        val rotationHandleCenterX = centerX + cos(tilt - Math.PI / 2) * (width / 2f + rotationHandlePadding)
        // The handle lies along tilt - 90°, which points straight up at zero tilt. Example: width
        // 100, radius 10 and ROTATION_HANDLE_SIZE 6 give a distance of 50 + 60 = 110 px from the
        // center.
        val rotationHandleCenterY = centerY + sin(tilt - Math.PI / 2) * (width / 2f + rotationHandlePadding)

        scaleHandleCenters[ScaleHandle.ROTATION]?.set(rotationHandleCenterX.toInt(), rotationHandleCenterY.toInt())

        val rotatedCorners = getRotatedCorners(annotationView)
        if (annotation is FreeTextAnnotation) {
            val pageRotationCornerOffset = RotationHelper.getPageRotationCornerOffset(annotationPageRotation)

            // Correctly assign the rotated corners to the scale handles.
            scaleHandleCenters[ScaleHandle.TOP_LEFT]?.let {
                // The offset shifts which rotated corner counts as top-left. The modulo 4 wraps
                // the index back into the list.
                it.set(rotatedCorners[pageRotationCornerOffset % 4].x.toInt(), rotatedCorners[pageRotationCornerOffset % 4].y.toInt())
            }

            scaleHandleCenters[ScaleHandle.TOP_RIGHT]?.let {
                it.set(rotatedCorners[(pageRotationCornerOffset + 1) % 4].x.toInt(), rotatedCorners[(pageRotationCornerOffset + 1) % 4].y.toInt())
            }

            scaleHandleCenters[ScaleHandle.BOTTOM_RIGHT]?.let {
                it.set(rotatedCorners[(pageRotationCornerOffset + 2) % 4].x.toInt(), rotatedCorners[(pageRotationCornerOffset + 2) % 4].y.toInt())
            }

            scaleHandleCenters[ScaleHandle.BOTTOM_LEFT]?.let {
                it.set(rotatedCorners[(pageRotationCornerOffset + 3) % 4].x.toInt(), rotatedCorners[(pageRotationCornerOffset + 3) % 4].y.toInt())
            }
        } else {
            // Determine the top-left, bottom-right corners for more simplistic corner handling.
            var topLeftX = rotatedCorners[0].x.toDouble()
            var topLeftY = rotatedCorners[0].y.toDouble()
            var bottomRightX = rotatedCorners[0].x.toDouble()
            var bottomRightY = rotatedCorners[0].y.toDouble()

            // Non-free-text handles sit on the axis-aligned box enclosing the rotated corners. At
            // 45° tilt they land on the enclosing square, not on the tilted corners.
            for (point in rotatedCorners) {
                topLeftX = min(point.x.toDouble(), topLeftX)
                topLeftY = min(point.y.toDouble(), topLeftY)
                bottomRightX = max(point.x.toDouble(), bottomRightX)
                bottomRightY = max(point.y.toDouble(), bottomRightY)
            }

            scaleHandleCenters[ScaleHandle.TOP_LEFT]?.let {
                it.set(topLeftX.toInt(), topLeftY.toInt())
            }

            scaleHandleCenters[ScaleHandle.TOP_RIGHT]?.let {
                it.set(bottomRightX.toInt(), topLeftY.toInt())
            }

            scaleHandleCenters[ScaleHandle.BOTTOM_LEFT]?.let {
                it.set(topLeftX.toInt(), bottomRightY.toInt())
            }

            scaleHandleCenters[ScaleHandle.BOTTOM_RIGHT]?.let {
                it.set(bottomRightX.toInt(), bottomRightY.toInt())
            }
        }

        val halfScaleHandleSize = scaleHandleRadius.toFloat()

        // The edge handles sit in the middle of each side of the rotated selection.
        val topCenterDeltaX = cos(tilt - Math.PI / 2) * (halfScaleHandleSize + width / 2f)
        val topCenterDeltaY = sin(tilt - Math.PI / 2) * (halfScaleHandleSize + width / 2f)
        scaleHandleCenters[ScaleHandle.TOP_CENTER]?.set((centerX + topCenterDeltaX).toInt(), (centerY + topCenterDeltaY).toInt())
        scaleHandleCenters[ScaleHandle.BOTTOM_CENTER]?.set((centerX - topCenterDeltaX).toInt(), (centerY - topCenterDeltaY).toInt())

        // The side handles lie along the tilt itself and use height, while the top and bottom
        // handles use width along tilt - 90°.
        val rightCenterDeltaX = cos(tilt) * (halfScaleHandleSize + height / 2f)
        val rightCenterDeltaY = sin(tilt) * (halfScaleHandleSize + height / 2f)
        scaleHandleCenters[ScaleHandle.CENTER_LEFT]?.set((centerX - rightCenterDeltaX).toInt(), (centerY - rightCenterDeltaY).toInt())
        scaleHandleCenters[ScaleHandle.CENTER_RIGHT]?.set((centerX + rightCenterDeltaX).toInt(), (centerY + rightCenterDeltaY).toInt())
    }

    /** Rotates the currently selected `AnnotationView` to match the movement of a touch event. */
    fun rotateAnnotationTo(event: MotionEvent?) {
        if (event == null || !isRotationSupported) {
            return
        }

        // The rotation is measured around the center of the selection layout.
        visibleReuseRect.set(
            annotationSelectionLayout.left,
            annotationSelectionLayout.top,
            annotationSelectionLayout.right,
            annotationSelectionLayout.bottom
        )
        // The layout's left/top/right/bottom are in its parent's coordinates, so the event must be
        // in that same space for the angle to be measured around the layout's center.
        val center = Point(visibleReuseRect.centerX(), visibleReuseRect.centerY())
        val dX = event.x - center.x
        val dY = event.y - center.y
        // Screen y grows downward, so this angle grows clockwise, the same direction as
        // View.rotation.
        val rotation = atan2(dY.toDouble(), dX.toDouble())

        val annotationView = selectedViews[0]
        val annotation = annotationView.getAnnotation() ?: return

        // The baselines are captured only on ACTION_DOWN. If a gesture reaches here without one,
        // they are still NaN (initially, or after applyChangesToAnnotation reset them), so
        // currentRotation becomes NaN and applyChangesToAnnotation returns false.
        if (event.action == MotionEvent.ACTION_DOWN) {
            initialAnnotationRotation = Math.toRadians(annotation.internal.rotation.toDouble())
            initialTouchedRotation = rotation
        }
        // The finger's angular movement since ACTION_DOWN is added to the rotation the annotation
        // had then, so the selection does not jump to the finger's angle. Example: stored rotation
        // 0.5 rad, touch down at 1.0 rad, finger now at 1.4 rad, giving 0.4 + 0.5 = 0.9 rad.
        currentRotation = rotation - initialTouchedRotation + initialAnnotationRotation

        val newRotation = currentRotation
        // Infer the real content size and keep it unchanged during rotation.
        if (annotation.internal.getContentSize(contentSizeReuse) == null) {
            // Stores the inferred size so it stays fixed while the bounding box changes during the
            // rotation.
            annotation.setContentSize(getContentSize(annotation), true)
        }

        // Only the view is rotated visually here. The annotation keeps its stored rotation until
        // applyChangesToAnnotation.
        val rotationDiff = Math.toDegrees(newRotation - initialAnnotationRotation).toFloat()
        annotationView.asView().rotation = rotationDiff
        if (rotationAffectsScaleHandleDrawables) {
            annotationSelectionLayout.setScaleHandleDrawableRotation(rotationDiff)
        }

        annotationSelectionLayout.layoutHandles()
        annotationSelectionLayout.invalidate()

        scaledContentSize.set(getScaledContentSize(annotationView))
    }

    /** Call this after the rotation operation has finished to apply the new rotation to the annotation. */
    fun <T : Annotation?> applyChangesToAnnotation(child: AnnotationView<T>): Boolean {
        if (currentRotation.isNaN()) {
            return false
        }

        // An unbound view returns false without clearing currentRotation.
        val children = child.getAnnotation() ?: return false

        val annotationPageRotation = getPageRotation(children)
        val contentSize = getContentSize(children)
        // Sorting makes width() and height() non-negative before they are used as sizes.
        contentSize.sort()
        val targetSize = children.boundingBox
        targetSize.sort()

        val rotation = children.internal.rotation

        // Calculate the content scale.
        val baseSize = MathUtils.getRotatedSize(Size(contentSize.width(), contentSize.height()), rotation.toFloat() + annotationPageRotation)
        // The largest uniform scale at which the rotated content still fits the bounding box.
        // Example: box 200x100, rotated content 100x80, giving min(2.0, 1.25) = 1.25.
        val contentScale = min(
            targetSize.width().toFloat() / baseSize.width,
            targetSize.height().toFloat() / baseSize.height
        )

        // Apply the rotation to the annotation.
        if (children.type == AnnotationType.FREETEXT) {
            (children as FreeTextAnnotation).setRotation(Math.toDegrees(currentRotation).toInt())
        } else {
            // Only non-free-text annotations get their bounds adjusted after the rotation.
            children.internal.setRotation(Math.toDegrees(currentRotation).toInt())

            // After the rotation has been set, we ask the annotation to update the bounding box to
            // (roughly) match the previous one and to keep all content inside.
            children.internal.adjustBoundsForRotation(contentScale)
        }

        if (rotationAffectsScaleHandleDrawables) {
            annotationSelectionLayout.setScaleHandleDrawableInitialRotation(
                Math.toDegrees(
                    currentRotation
                ).toFloat()
            )
        }

        when (child) {
            is RenderedAnnotationView -> {
                val renderedChild = child as RenderedAnnotationView
                renderedChild.setRefreshBoundingBoxAfterRendering(true)
                // A rendered view keeps its visual rotation until the new rendering arrives. It
                // then clears the rotation and unregisters the listener, so this runs once.
                renderedChild.setOnRenderedListener {
                    renderedChild.setRotation(0f)
                    renderedChild.setRefreshBoundingBoxAfterRendering(false)
                    renderedChild.setOnRenderedListener(null)
                }
            }

            else -> {
                child.asView().rotation = 0f
            }
        }

        child.refresh()

        // Back to the NaN sentinels, so getRotationInRad returns to the stored rotation and a new
        // gesture needs a fresh ACTION_DOWN.
        currentRotation = Double.NaN
        initialAnnotationRotation = Double.NaN
        initialTouchedRotation = Double.NaN
        return true
    }

    /** Get the normalized (un-rotated) size of the content in the provided annotation. */
    private fun getContentSize(annotation: Annotation): RectF {
        // Try to get the content size set explicitly.
        val contentSize = annotation.internal.getContentSize(inferredContentSizeReuse)
        return if (contentSize != null) {
            contentSize
        } else {
            // If the size was not set explicitly, try to apply inference for the size.
            RotationHelper.inferContentSizeForAnnotation(annotation)
        }
    }

    /**
     * Sets [out] to the content rectangle, extended by the scale handle radius and centered inside
     * the selection layout.
     *
     * @param out Rect to set the result into.
     * @param annotationSelectionLayoutWidth Width of the annotation selection layout.
     * @param annotationSelectionLayoutHeight Height of the annotation selection layout.
     */
    fun getContentRect(
        out: Rect,
        annotationSelectionLayoutWidth: Int,
        annotationSelectionLayoutHeight: Int
    ) {
        val halfAnnotationSelectionLayoutWidth = annotationSelectionLayoutWidth / 2
        val halfAnnotationSelectionLayoutHeight = annotationSelectionLayoutHeight / 2

        val boxDiagonal = Math.sqrt(
            (scaledContentSize.width() / 2.0 + scaleHandleRadius).pow(2.0) +
                (scaledContentSize.height() / 2.0 + scaleHandleRadius).pow(2.0)
        )
        // The angle of the top-left corner of the unrotated box. With half extents 60 and 40, the
        // rect spans center ± (60, 40). toInt truncates toward zero.
        val homeAngle = atan2(
            scaledContentSize.height() / 2.0 + scaleHandleRadius,
            scaledContentSize.width() / 2.0 + scaleHandleRadius
        ) + -Math.PI

        val topLeftDeltaX = (cos(homeAngle) * boxDiagonal).toInt()
        val topLeftDeltaY = (sin(homeAngle) * boxDiagonal).toInt()
        out.set(
            halfAnnotationSelectionLayoutWidth + topLeftDeltaX,
            halfAnnotationSelectionLayoutHeight + topLeftDeltaY,
            halfAnnotationSelectionLayoutWidth - topLeftDeltaX,
            halfAnnotationSelectionLayoutHeight - topLeftDeltaY
        )
    }

    private fun getScaledContentSize(annotationView: AnnotationView<*>): RectF {
        val annotation = annotationView.getAnnotation()
        requireNotNull(annotation) {
            "annotationView isn't bound to an annotation."
        }

        val contentSize = getContentSize(annotation)
        contentSize.sort()
        val viewBounds = annotationSelectionLayout.getChildBoundingBox(annotationView.asView(), reuseRect)
        viewBounds.sort()

        val rotatedSize = MathUtils.getRotatedSize(
            Size(contentSize.width(), contentSize.height()),
            annotation.internal.rotation.toFloat() + getPageRotation(annotation)
        )
        // Scales the unrotated content so that, once rotated, it fits the view's on-screen bounds.
        // Example: bounds 300x150, rotated size 200x100, scale min(1.5, 1.5) = 1.5.
        val contentScale = min(
            viewBounds.width() / rotatedSize.width,
            viewBounds.height() / rotatedSize.height
        )
        contentSize.set(0f, 0f, contentSize.width() * contentScale, contentSize.height() * contentScale)
        return contentSize
    }

    fun applyTheme(scaleHandleRadius: Int, rotationAffectsScaleHandleDrawables: Boolean) {
        this.scaleHandleRadius = scaleHandleRadius
        this.rotationAffectsScaleHandleDrawables = rotationAffectsScaleHandleDrawables
    }

    fun setSelectedViews(selectedViews: Array<AnnotationView<Annotation>>) {
        this.selectedViews = selectedViews.toList()
        // With several views selected, scaledContentSize keeps its previous value and rotation is
        // unsupported.
        if (selectedViews.size == 1) {
            scaledContentSize.set(getScaledContentSize(selectedViews[0]))
            applyInitialRotationToScaleHandleDrawables(selectedViews[0])
        }
    }

    fun clearSelectedViews() {
        selectedViews = listOf()
        scaledContentSize.setEmpty()
    }

    /**
     * Draws a rotated bounding box around an annotation.
     *
     * @param canvas Canvas to draw the box on.
     * @param boundingBoxPaint Paint to draw the box with.
     */
    fun drawRotatedBoundingBox(canvas: Canvas, boundingBoxPaint: Paint) {
        if (!isRotationSupported) {
            return
        }
        val rotatedCorners = getRotatedCorners(selectedViews[0])
        // The modulo closes the outline from the last corner back to the first.
        for (i in rotatedCorners.indices) {
            val start = rotatedCorners[i % rotatedCorners.size]
            val end = rotatedCorners[(i + 1) % rotatedCorners.size]
            canvas.drawLine(start.x, start.y, end.x, end.y, boundingBoxPaint)
        }
    }

    companion object {
        /**
         * The distance between the selection handles and the rotation handle.
         *
         * Measured as a multiple of the scaleHandleRadius of the AnnotationSelectionLayout.
         */
        const val ROTATION_HANDLE_SIZE = 6f
    }
}
