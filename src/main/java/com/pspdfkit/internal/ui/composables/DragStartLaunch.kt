/*
 * Begins a drag by stopping any running offset animation in a coroutine, then reports the dragged
 * index without waiting for that stop to finish.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DragStartLaunch(
    private val scope: CoroutineScope,
    private val onStartDrag: (itemIndex: Int) -> Unit,
    private val itemIndex: Int,
    private val offsetY: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
    override fun invoke() {
        scope.launch { offsetY.stop() }
        onStartDrag(itemIndex)
    }
}
