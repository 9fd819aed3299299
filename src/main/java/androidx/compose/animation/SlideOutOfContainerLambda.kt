package androidx.compose.animation

// Default exit offset: slides out over the full distance
internal val SlideOutOfContainerLambda = { offsetForFullSlide: Int -> offsetForFullSlide }
