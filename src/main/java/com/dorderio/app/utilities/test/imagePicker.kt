package com.dorderio.app.utilities.test

/** The image picker's Facebook source: its album list, its search field and its album rows. */
object imagePicker {
    object facebookSourceList : TestKey()
    object textField {
        object searchFacebook : TestKey()
    }
    object button {
        object facebookTagged : TestKey()
        object facebookAlbum : DynamicTestKey()
    }
}
