/*
 * Lets a list row be long-pressed and dragged vertically, moving it by an animated offset and
 * reporting which neighbouring rows it has passed. Each drag delta is added to an Animatable, and
 * calculateSlideCount turns that offset into a count of passed rows. Passed rows are marked UP or
 * DOWN, or reset to NONE, through updateSlideState. On release the row animates to a whole
 * multiple of itemHeight, and onStopDrag then receives the start and target indices.
 * applyDragShadow raises and shadows the row being dragged.
 */
@file:JvmName("DragToReorder")

package io.nutrient.presentation.utils.touch

import android.annotation.SuppressLint
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.math.sign

/**
 * No-op default for the onDrag callback of dragToReorder; ignoreStartDrag below plays the same
 * part for onStartDrag.
 */
fun ignoreDrag(offset: Float, index: Int, count: Int) {}

fun ignoreStartDrag(index: Int) {}

// Number of items the dragged item has slid past for the given absolute offset.
fun calculateSlideCount(
    offsetY: Float,
    itemHeight: Int,
    offsetToSlide: Int,
    previousNumberOfItems: Int
): Int {
    // offsetY is expected as an absolute distance; the caller multiplies by the drag direction
    // before passing it.
    val upArea = (offsetY / itemHeight).toInt()
    val upReferenceValue = ((offsetY + offsetToSlide) / itemHeight).toInt()
    val downReferenceValue = ((offsetY - offsetToSlide - 1) / itemHeight).toInt()

    // With itemHeight 100 and offsetToSlide 50, offsets up to 50 (50-50-1 < 0) count as no rows
    // passed.
    return if (offsetY - offsetToSlide - 1 < 0) {
        0
    } else if (upReferenceValue > upArea) {
        upReferenceValue
    } else if (downReferenceValue < upArea) {
        upArea
    } else previousNumberOfItems
}

@SuppressLint("ModifierFactoryUnreferencedReceiver")
inline fun <T> Modifier.dragToReorder(
    item: T,
    itemList: List<T>,
    itemHeight: Int,
    crossinline updateSlideState: (item: T, slideState: SlideState) -> Unit,
    crossinline onStartDrag: (index: Int) -> Unit = ::ignoreStartDrag,
    crossinline onDrag: (offset: Float, fromIndex: Int, toIndex: Int) -> Unit = ::ignoreDrag,
    crossinline onStopDrag: (fromIndex: Int, toIndex: Int) -> Unit
): Modifier = composed {
    // Remembered so the offset survives recomposition; it drives both the gesture logic and the
    // .offset modifier below.
    val offsetY = remember { Animatable(0f) }
    this
        .pointerInput(item, itemList) {
            coroutineScope {
                // The pointerInput keys are item and itemList, so this index is recomputed
                // whenever itemList changes.
                val index = itemList.indexOf(item)
                // Half a row is the threshold for counting a neighbour as passed.
                val offsetToSlide = itemHeight / 2
                var numberOfSlidItems = 0
                var previousNumberOfItems = 0
                var listOffset = 0

                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        launch { offsetY.stop() }

                        onStartDrag(index)
                    },
                    onDragEnd = {
                        launch {
                            // The row settles on whole rows in the drag direction; offset -130
                            // with one row passed and height 100 ends at -100.
                            val newOffset = sign(offsetY.value) * itemHeight * numberOfSlidItems
                            offsetY.animateTo(newOffset)
                            onStopDrag(index, index + listOffset)
                        }
                    },
                    onDrag = { change, _ ->
                        val newOffset = offsetY.value + change.positionChange().y
                        launch {
                            offsetY.snapTo(newOffset)
                            // The sign is -1, 0 or 1; at 0 no row is counted, because the offset
                            // passed in is then 0.
                            val listDirection: Int = sign(offsetY.value).toInt()
                            previousNumberOfItems = numberOfSlidItems
                            numberOfSlidItems = calculateSlideCount(
                                offsetY.value * listDirection,
                                itemHeight,
                                offsetToSlide,
                                previousNumberOfItems
                            )

                            // When the count shrinks, the row that was last covered is put back to
                            // NONE.
                            if (previousNumberOfItems > numberOfSlidItems) {
                                updateSlideState(
                                    itemList[index + previousNumberOfItems * listDirection],
                                    SlideState.NONE
                                )
                            } else if (numberOfSlidItems != 0) {
                                // At the ends of the list the target index can fall outside
                                // itemList, and in that case the previous count is kept.
                                try {
                                    updateSlideState(
                                        itemList[index + numberOfSlidItems * listDirection],
                                        if (listDirection == 1) SlideState.UP else SlideState.DOWN
                                    )
                                } catch (e: IndexOutOfBoundsException) {
                                    numberOfSlidItems = previousNumberOfItems
                                }
                            }

                            // Signed shift from the start index, used as the target index by
                            // onDrag and onStopDrag.
                            listOffset = numberOfSlidItems * listDirection
                        }
                        onDrag(newOffset, index, index + listOffset)
                        if (change.positionChange() != Offset.Zero) change.consume()
                    }
                )
            }
        }
        .offset { IntOffset(x = 0, y = offsetY.value.roundToInt()) }
}

/**
 * Raises the dragged row above its siblings with zIndex and adds an 8dp shadow; other rows are
 * returned unchanged.
 */
fun Modifier.applyDragShadow(
    isDragged: Boolean
): Modifier = if (isDragged) this
    .then(Modifier.zIndex(1f).shadow(8.dp))
else this
