package com.dorderio.app.utilities.test

/** The images screen: its tabs and its add-image action. */
object discoverImages {
    object button {
        object photos : TestKey()
        object illustrations : TestKey()
        object vectors : TestKey()
        object addImage : TestKey()
    }
}
