package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import android.util.SparseArray
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle
import com.pspdfkit.utils.Size
import kotlin.jvm.JvmStatic

/**
 * Represents the currently selected edit mode and stores information about selection. It can be either:
 *
 * - an edit mode in which a dragging a selected annotation moves it,
 * - an edit mode in which we scale annotation using one of the scale handles,
 * - an edit mode in which we perform an edit action on annotation using its handle.
 *
 * Instances of this class are not immutable, but once initialized, their values shouldn't change anymore.
 */
@StabilityInferred(parameters = 0)
internal class EditMode {

    /**
     * Holds a copy of the box taken at construction, so later changes to the annotation do not
     * alter it.
     */
    class OriginalAnnotationBoundingBox(val originalBoundingBox: RectF, val minSizeForResizing: Size)

    val editModeHandle: EditModeHandle
    /**
     * Unlike the other fields, the snapped deltas are mutable and are not part of equals.
     */
    var snappedDeltaY = 0f
    var snappedDeltaX = 0f
    val lockTop: Boolean
    val lockRight: Boolean
    val lockLeft: Boolean
    val lockBottom: Boolean

    /** Bounding box of all the selected annotations at the moment when the edit mode was constructed  */
    val selectionBoundingBox: RectF
    val annotations: List<Annotation>

    /** A map of annotation object numbers to their initial bounding boxes.  */
    private val originalBoundingBoxes = SparseArray<OriginalAnnotationBoundingBox>()

    /**
     * Carries an edit handle index but no scale handle and no annotations. The original-box and
     * min-size lookups therefore always return null for this mode.
     */
    constructor(
        editHandleIndex: Int,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF
    ) : this(
        EditModeHandle(
            null,
            editHandleIndex
        ),
        lockTop,
        lockRight,
        lockLeft,
        lockBottom,
        selectionBoundingBox,
        emptyList()
    )

    private constructor(
        editModeHandle: EditModeHandle,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) {
        this.editModeHandle = editModeHandle
        this.lockTop = lockTop
        this.lockRight = lockRight
        this.lockLeft = lockLeft
        this.lockBottom = lockBottom
        this.selectionBoundingBox = selectionBoundingBox
        this.annotations = annotations
        // With an empty list the map stays empty, and both lookups return null for every
        // annotation.
        for (annotation in annotations) {
            val boundingBox: RectF = annotation.boundingBox
            // Arguments are evaluated left to right, so the stored copy is taken before
            // calculateMinSizeForAnnotationResize sorts boundingBox in place. Entries are keyed by
            // object number, so an annotation with a duplicate number overwrites the earlier
            // entry.
            originalBoundingBoxes.put(
                annotation.objectNumber,
                OriginalAnnotationBoundingBox(
                    RectF(boundingBox),
                    calculateMinSizeForAnnotationResize(annotation, boundingBox)
                )
            )
        }
    }

    private constructor(
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(
        EditModeHandle(),
        lockTop = lockTop,
        lockRight = lockRight,
        lockLeft = lockLeft,
        lockBottom = lockBottom,
        selectionBoundingBox,
        annotations
    )

    private constructor(
        touchedScaleHandle: ScaleHandle,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(
        EditModeHandle(
            touchedScaleHandle
        ),
        lockTop,
        lockRight,
        lockLeft,
        lockBottom,
        selectionBoundingBox,
        annotations
    )

    override fun equals(other: Any?): Boolean {
        if (other !is EditMode) {
            return false
        }
        // Only the locks and the handle are compared. Modes with different annotations, selection
        // boxes or snapped deltas compare equal.
        return other.lockBottom == lockBottom && other.lockLeft == lockLeft && other.lockRight == lockRight && other.lockTop == lockTop && other.editModeHandle == editModeHandle
    }

    fun getMinSize(annotation: Annotation): Size? {
        // Returns null for an annotation that was not in the list given at construction.
        val obj = originalBoundingBoxes[annotation.objectNumber]
        return obj?.minSizeForResizing
    }

    fun getOriginalBoundingBox(annotation: Annotation): RectF? {
        return originalBoundingBoxes[annotation.objectNumber]?.originalBoundingBox
    }

    fun isScaleOrEditHandleSet(): Boolean {
        // An edit handle index of -1 means that no edit handle is set.
        return editModeHandle.scaleHandle != null || editModeHandle.editHandle != -1
    }

    companion object {
        /**
         * Makes the drag mode, in this mode annotations can be moved around by dragging them.
         */
        @JvmStatic
        fun drag(): EditMode {
            // No edges are locked, the selection box is empty and no original boxes are recorded.
            return EditMode(
                false,
                false,
                false,
                false,
                RectF(),
                emptyList()
            )
        }

        /**
         * Makes the "one handle edit" mode for given annotation.
         *
         * @param editHandleIndex Non negative index of the handle.
         */
        fun editWithHandle(editHandleIndex: Int): EditMode {
            // The index is stored as given. Passing -1 would make isScaleOrEditHandleSet treat the
            // edit handle as unset.
            return EditMode(editHandleIndex, false, false, false, false, RectF())
        }

        /**
         * The mode in which annotations can be scaled by using the scale handles. This includes also
         * word selection, where scale handles are used to select the end of the word.
         *
         * @param touchedScaleHandle    one of the eight scale handles, as defined in [AnnotationSelectionLayout].
         * @param selectionBoundingBox  bounding box of the selected annotations, this is needed here to be able to
         * reject too tiny bounding box when scaling.
         * @param annotations           annotations that will be scaled in this edit mode.
         */
        fun scaleWithHandle(
            touchedScaleHandle: ScaleHandle,
            selectionBoundingBox: RectF,
            annotations: List<Annotation>
        ): EditMode {
            val lockTop: Boolean
            val lockRight: Boolean
            val lockLeft: Boolean
            val lockBottom: Boolean
            // The edges the touched handle moves stay free and the opposite edges are locked.
            // Corner handles lock two edges and edge-centre handles lock three. For example,
            // BOTTOM_LEFT frees bottom and left and locks top and right.
            when (touchedScaleHandle) {
                ScaleHandle.CENTER_LEFT -> {
                    lockTop = true
                    lockBottom = true
                    lockLeft = false
                    lockRight = true
                }
                ScaleHandle.BOTTOM_LEFT -> {
                    lockTop = true
                    lockBottom = false
                    lockLeft = false
                    lockRight = true
                }
                ScaleHandle.BOTTOM_CENTER -> {
                    lockTop = true
                    lockBottom = false
                    lockLeft = true
                    lockRight = true
                }
                ScaleHandle.BOTTOM_RIGHT -> {
                    lockTop = true
                    lockBottom = false
                    lockLeft = true
                    lockRight = false
                }
                ScaleHandle.CENTER_RIGHT -> {
                    lockTop = true
                    lockBottom = true
                    lockLeft = true
                    lockRight = false
                }
                ScaleHandle.TOP_RIGHT -> {
                    lockTop = false
                    lockBottom = true
                    lockLeft = true
                    lockRight = false
                }
                ScaleHandle.TOP_CENTER -> {
                    lockTop = false
                    lockBottom = true
                    lockLeft = true
                    lockRight = true
                }
                ScaleHandle.TOP_LEFT -> {
                    lockTop = false
                    lockBottom = true
                    lockLeft = false
                    lockRight = true
                }
                else -> {
                    lockTop = false
                    lockBottom = false
                    lockLeft = false
                    lockRight = false
                }
            }
            return EditMode(
                touchedScaleHandle,
                lockTop,
                lockRight,
                lockLeft,
                lockBottom,
                selectionBoundingBox,
                annotations
            )
        }

        fun calculateMinSizeForAnnotationResize(annotation: Annotation, bbox: RectF): Size {
            // Sorts the passed rect in place so that width() and height() are never negative. For
            // example, a rect with top 50 and bottom 20 becomes top 20 and bottom 50, giving a
            // height of 30.
            bbox.sort()

            val minSize: Size = annotation.minimumSize

            // The minimum size can't be larger than the current bounding box.
            var minWidth = minSize.width
            if (minWidth > bbox.width()) {
                minWidth = bbox.width()
            }
            var minHeight = minSize.height
            if (minHeight > bbox.height()) {
                minHeight = bbox.height()
            }
            return Size(minWidth, minHeight)
        }
    }
}
