package com.dorderio.app.utilities.test

/** The PDF tour's terms check boxes; the font list of the PDF import screen, its rows' buttons and its options. */
object importPdf {
    object fontList : TestKey()
    object cell {
        object button {
            object replaceWithBrandKitFont : TestKey()
            object replaceWithGoogleFont : TestKey()
            object uploadFont : TestKey()
        }
    }
    object button {
        object useAsIs : TestKey()
        object replaceFontsForMe : TestKey()
    }
    object checkBox {
        object confirmTerms : TestKey()
        object confirmAllFontRights : TestKey()
    }
}
