package com.dorderio.app.utilities.test

import android.view.View

/** The font picker: its list, search field and buttons, and the list of its languages. */
object fontPicker {
    object languageList : TestKey()

    object fontList : TestKey()

    object textField {
        object search : TestKey()
    }

    object button {
        object language : TestKey()
        object addNew : TestKey()
        object use : DynamicTestKey()
        object useBrandKit : DynamicTestKey()
        object expand : DynamicTestKey()
        object expandBrandKit : DynamicTestKey()
    }

    object cell {
        object button {
            object expand : TestKey()
        }
    }
}

/** Clears the key a recycled row was given. */
fun View.resetTestKey() {
    contentDescription = null
}
