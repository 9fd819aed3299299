package com.dorderio.app.utilities.test

/** The create picker: a button per way to start something new. */
object createPicker {
    object button {
        object customFormat : TestKey()
        object social : TestKey()
        object print : TestKey()
        object addPdf : TestKey()
        object convert : TestKey()
        object addFolder : TestKey()
        object video : TestKey()
        object createProject : TestKey()
        object createTemplate : TestKey()
    }
}
