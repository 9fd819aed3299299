package com.dorderio.app.utilities.test

/** The country picker: a row per country code, its close button and its search field. */
object countryPicker {
    object button : NormalizedDynamicTestKey() {
        object close : TestKey()
    }

    object textField {
        object search : TestKey()
    }
}
