package com.dorderio.app.utilities.test

/** The export screens' lists. */
object export {
    object smallPageList : TestKey()
}
