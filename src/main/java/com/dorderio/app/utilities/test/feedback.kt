package com.dorderio.app.utilities.test

/** The feedback prompts: their button that contacts support. */
object feedback {
    object button {
        object contact : TestKey()
    }
}
