package com.dorderio.app.model

/** An address the address search suggests: its id and label, and the parts of it that are known. */
data class AddressSuggestion(
    val locationId: String,
    val label: String,
    val country: String?,
    val state: String?,
    val county: String?,
    val postalCode: String?,
    val city: String?,
    val district: String?,
    val street: String?
) {
    /** The label, as the suggestions list shows it. */
    override fun toString() = label
}
