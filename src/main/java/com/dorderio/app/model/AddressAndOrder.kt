package com.dorderio.app.model

/** A delivery or billing address of the business (business/address/{id}). */
class AddressAndOrder(
    val id: Long? = null,
    val name: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val line1: String? = null,
    val line2: String? = null,
    val postalCode: String? = null,
    val city: String? = null,
    val state: String? = null,
    val country: String? = null,
    /** The delivery address that goes with this billing address. */
    var deliveryAddressId: Long? = null
) {
    /** The address on one line, e.g. "Jane Doe, 1 Main St, 12345 Springfield, US". */
    override fun toString(): String =
        listOf(name ?: listOfNotNull(firstName, lastName).joinToString(" "), line1,
            listOfNotNull(postalCode, city).filter { it.isNotBlank() }.joinToString(" "), country)
            .filter { !it.isNullOrBlank() }.joinToString(", ")
}
