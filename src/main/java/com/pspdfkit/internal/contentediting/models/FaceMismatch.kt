/*
 * Serializable holder for one optional face name, defaulting to null.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The null default lets decoding succeed when the field is absent.
 */
@Serializable
internal class FaceMismatch(
    val unavailableFaceName: String? = null,
)
