package com.dorderio.app.model

/** An action offered for selected editor elements. */
enum class ElementActionType {
    Accept, Decline, Unlock, Group, Layers, LayerOrderAll, Alignment, FlipAll, Crop, ReplaceImage, RemoveBackground,
    VectorFillColor, Bold, Italic, Underline
}
