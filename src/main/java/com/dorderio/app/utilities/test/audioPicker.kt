package com.dorderio.app.utilities.test

/** The audio picker's source tabs. */
object audioPicker {
    object button {
        object gallery : TestKey()
        object more : TestKey()
    }
}
