package com.dorderio.app.utilities.test

/** The PDF tour's terms check boxes. */
object importPdf {
    object checkBox {
        object confirmTerms : TestKey()
        object confirmAllFontRights : TestKey()
    }
}
