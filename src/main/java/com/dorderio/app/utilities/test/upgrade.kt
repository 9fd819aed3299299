package com.dorderio.app.utilities.test

/** The upgrade and purchase prompts: their retry button. */
object upgrade {
    object button {
        object retry : TestKey()
    }
}
