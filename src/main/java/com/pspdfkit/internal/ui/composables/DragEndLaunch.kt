/*
 * Settles a dragged item when the drag ends: a launched coroutine animates the offset to a whole
 * number of item heights, then reports the start and target index from the shared counters.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.sign

internal class DragEndLaunch(
    private val scope: CoroutineScope,
    private val offsetY: Animatable<Float, AnimationVector1D>,
    private val itemHeight: Int,
    private val numberOfSlidItems: Ref.IntRef,
    private val onStopDrag: (itemIndex: Int, newIndex: Int) -> Unit,
    private val itemIndex: Int,
    private val listOffset: Ref.IntRef,
) : () -> Job {
    override fun invoke() =
        scope.launch {
            // E.g. 2 items of height 60 give 120; negated for a negative offset.
            val newValue = (numberOfSlidItems.element * itemHeight).toFloat()
            offsetY.animateTo(newValue.times(sign(offsetY.value)))
            onStopDrag(itemIndex, itemIndex + listOffset.element)
        }
}
