package com.dorderio.app.utilities.test

/** The brand assets screens: their tabs, and the rows of the brand fields list. */
object brandKit {
    object button : DynamicTestKey() {
        object edit : TestKey()
        object editName : TestKey()
        object remove : TestKey()
    }

    object fontList : TestKey()

    object fieldList : TestKey() {
        object button : DynamicTestKey() {
            object add : TestKey()
        }
    }
}
