/*
 * Extension forms of the AnimatedContentTransitionScope slide and keep transitions; the slide ones
 * forward to the scope's members, which Kotlin picks over these extensions.
 */
package androidx.compose.animation

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.IntOffset

/**
 * The companion argument is only the receiver that supplies the returned transition.
 */
fun AnimatedContentTransitionScope<*>.keepUntilTransitionsFinished(companion: ExitTransition.Companion): ExitTransition =
        companion.KeepUntilTransitionsFinished

/**
 * With the default lambda, a full slide of 300 px gives an initial offset of 300, so content
 * starts wholly outside.
 */
fun <S> AnimatedContentTransitionScope<S>.slideIntoContainer(
        towards: AnimatedContentTransitionScope.SlideDirection,
        animationSpec: FiniteAnimationSpec<IntOffset> = spring(
            visibilityThreshold = IntOffset.VisibilityThreshold
        ),
        initialOffset: (offsetForFullSlide: Int) -> Int = SlideIntoContainerLambda
): EnterTransition = slideIntoContainer(towards, animationSpec, initialOffset)

/**
 * Likewise the default target offset is the full distance, so the content leaves the container
 * completely.
 */
fun <S> AnimatedContentTransitionScope<S>.slideOutOfContainer(
        towards: AnimatedContentTransitionScope.SlideDirection,
        animationSpec: FiniteAnimationSpec<IntOffset> = spring(
            visibilityThreshold = IntOffset.VisibilityThreshold
        ),
        targetOffset: (offsetForFullSlide: Int) -> Int = SlideOutOfContainerLambda
): ExitTransition = slideOutOfContainer(towards, animationSpec, targetOffset)
