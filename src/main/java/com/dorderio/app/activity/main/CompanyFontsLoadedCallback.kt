/*
 * Marks company fonts as loaded, whatever the success flag says, then asks the shared load task to
 * try opening the editor.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class CompanyFontsLoadedCallback(
        private val loadedCompanyFonts: Ref.BooleanRef,
        private val load: EditorLoadTask
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        loadedCompanyFonts.element = true

        load()
    }

}
