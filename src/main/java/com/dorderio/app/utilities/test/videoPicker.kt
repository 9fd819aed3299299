package com.dorderio.app.utilities.test

/** The video picker's source tabs. */
object videoPicker {
    object button {
        object myProjects : TestKey()
        object gallery : TestKey()
        object brandKit : TestKey()
        object companyAssets : TestKey()
        object more : TestKey()
    }
}
