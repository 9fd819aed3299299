package androidx.compose.animation

// Default enter offset: slides in over the full distance
internal val SlideIntoContainerLambda = { offsetForFullSlide: Int -> offsetForFullSlide }
