package com.dorderio.app.model

/** A delivery or billing address of the business (business/address/{id}). */
class AddressAndOrder(
    val id: Long? = null,
    val name: String? = null,
    val street: String? = null,
    val zip: String? = null,
    val city: String? = null,
    val country: String? = null
) {
    /** The address on one line, e.g. "Jane Doe, 1 Main St, 12345 Springfield, US". */
    override fun toString(): String =
        listOf(name, street, listOfNotNull(zip, city).filter { it.isNotBlank() }.joinToString(" "), country)
            .filter { !it.isNullOrBlank() }.joinToString(", ")
}
