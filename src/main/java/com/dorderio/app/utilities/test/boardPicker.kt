package com.dorderio.app.utilities.test

/** The board picker: its list of boards, the search and new-board fields and the create button. */
object boardPicker {
    object boardList : TestKey()

    object textField {
        object search : TestKey()
        object createNewBoard : TestKey()
    }

    object button {
        object confirm : TestKey()
    }
}
