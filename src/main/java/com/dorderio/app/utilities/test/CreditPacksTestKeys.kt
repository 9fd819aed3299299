package com.dorderio.app.utilities.test

/** The credit packs' alert buttons. */
object creditPacks {
    object button {
        object retry : TestKey()
        object fix : TestKey()
    }
}
