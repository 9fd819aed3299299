package com.dorderio.app.utilities.test

/** The brand assets screens: their tabs, and the rows of the brand fields list. */
object brandKit {
    object button : DynamicTestKey()

    object fieldList : TestKey() {
        object button : DynamicTestKey() {
            object add : TestKey()
        }
    }
}
