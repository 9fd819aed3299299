/*
 * Handles each pointer move of a dragged item: adds the move to the vertical offset, counts how
 * many neighbouring items it has passed, updates the slide state of the neighbour at that
 * boundary, and reports the position and candidate index. The counters live in shared Ref boxes
 * that the drag-end handler reads. Offset updates run in a launched coroutine while onDrag runs at
 * once, so onDrag may see the listOffset of an earlier move.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.sign

internal class DraggingListener(
    private val offsetY: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val onDrag: (dragPosition: Float, itemIndex: Int, newIndex: Int) -> Unit,
    private val itemIndex: Int,
    private val listOffset: Ref.IntRef,
    private val previousNumberOfItems: Ref.IntRef,
    private val numberOfSlidItems: Ref.IntRef,
    private val itemHeight: Int,
    private val offsetToSlide: Int,
    private val updateSlideState: (Any, SlideState) -> Unit,
    private val itemList: List<Any>,
) : (PointerInputChange) -> Unit {
    override fun invoke(change: PointerInputChange) {
        val currentPosition = offsetY.value + change.positionChange().y
        scope.launch {
            offsetY.snapTo(currentPosition)
            val direction = sign(offsetY.value).toInt()
            previousNumberOfItems.element = numberOfSlidItems.element
            numberOfSlidItems.element = calculateNumberOfSlidItems(
                offsetY.value * direction,
                itemHeight,
                offsetToSlide,
                previousNumberOfItems.element,
            )
            when {
                // Count shrank: the item at the old count in the drag direction is released, e.g.
                // index 5, count 2 to 1, direction 1 resets item 7 to NONE.
                previousNumberOfItems.element > numberOfSlidItems.element ->
                    updateSlideState(
                        itemList[itemIndex + previousNumberOfItems.element * direction],
                        SlideState.NONE,
                    )

                numberOfSlidItems.element != 0 ->
                    try {
                        updateSlideState(
                            itemList[itemIndex + numberOfSlidItems.element * direction],
                            if (direction == 1) SlideState.UP else SlideState.DOWN,
                        )
                    } catch (e: IndexOutOfBoundsException) {
                        // Dragged past the end of the list: keep the previous count.
                        numberOfSlidItems.element = previousNumberOfItems.element
                    }
            }
            // Signed count: 2 items at direction -1 gives -2, so the target index is itemIndex -
            // 2.
            listOffset.element =
                numberOfSlidItems.element * direction
        }
        onDrag.invoke(currentPosition, itemIndex, itemIndex + listOffset.element)
        // Only a real move is consumed.
        if (change.positionChange() != Offset.Zero) change.consume()
    }
}
