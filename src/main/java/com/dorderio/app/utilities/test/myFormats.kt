package com.dorderio.app.utilities.test

/** The format list: a cell per format (by its id or size), and the custom-size cell. */
object myFormats {
    object cell : DynamicTestKey() {
        object custom : TestKey()
    }

    /** The size dialogs' fields and button. */
    object textField {
        object name : TestKey()
        object width : TestKey()
        object height : TestKey()
    }

    object dropDown {
        object selectCommonPaperSize : TestKey()
        object unit : TestKey()
    }

    object button {
        object create : TestKey()
    }
}
