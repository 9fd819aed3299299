package com.dorderio.app.utilities.test

/** The format list: a cell per format (by its id or size), and the custom-size cell. */
object myFormats {
    object cell : DynamicTestKey() {
        object custom : TestKey()
    }
}
