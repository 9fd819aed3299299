/*
 * Plain serializable model pairing a bottom and a top line-spacing value.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses the property names as the serialized keys.
 */
@Serializable
internal class LineSpacing(
    val bottom: Float,
    val top: Float,
)
