package com.dorderio.app.fragments.create

/** A form that fills one group of a template's placeholders (the MLS group: [Mls]). */
interface PlaceholdersGroupForm {
    /** An error that keeps the group from being used. */
    val hasBlockingError: Boolean

    /** Some placeholders of the group have no value yet. */
    val hasEmptyValues: Boolean

    /** Checks the values the form holds. */
    fun validate()
}
