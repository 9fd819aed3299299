package com.dorderio.app.utilities.test

/** The language picker: a row per language code, its close button and its search field. */
object languagePicker {
    object button : NormalizedDynamicTestKey() {
        object close : TestKey()
    }

    object textField {
        object search : TestKey()
    }
}
