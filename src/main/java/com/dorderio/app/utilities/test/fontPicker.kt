package com.dorderio.app.utilities.test

/** The font picker: the list of its languages. */
object fontPicker {
    object languageList : TestKey()
}
