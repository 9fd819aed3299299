package com.dorderio.app.utilities.test

/** The editor's layer list: its filter tabs and the list under each tab. */
object layers {
    object button {
        object all : TestKey()
        object text : TestKey()
        object images : TestKey()
        object other : TestKey()
    }

    object layerList {
        object all : TestKey()
        object text : TestKey()
        object images : TestKey()
        object other : TestKey()
    }
}
