package com.dorderio.app.widget

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.network.loadGoogleFonts
import com.dorderio.app.utilities.Fonts
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/**
 * Picks a Google font (Fonts.GOOGLE, which loadGoogleFonts fills from the server's list) for the brand kit of
 * "argBrandKitContext" (an ordinal; the library's by default): the family picked is posted as "cmdFontSelected"
 * with that brand kit context, and the dialog closes.
 */
class GoogleFontPicker : DialogScreenFragment() {
    override val layoutResId = R.layout.dialog_google_font_picker
    override val titleResId = R.string.dialog_title_google_font_picker
    override val screenName = "Google Font Picker"

    private val brandKitContext: BrandKitContext
        get() = BrandKitContext.entries.getOrNull(arguments?.getInt("argBrandKitContext", -1) ?: -1) ?: BrandKitContext.libraryDefault()

    override fun restoreState(savedInstanceState: Bundle?) {
        val list = view?.findViewById<ListView>(R.id.lvFonts) ?: return
        lifecycleScope.launchSafely {
            if (!Dorderio.repository.loadGoogleFonts()) {
                toast(R.string.could_not_access_google_fonts)
                return@launchSafely
            }
            val fonts = Fonts.GOOGLE.toList()
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, fonts.map { it.name })
            list.setOnItemClickListener { _, _, position, _ ->
                Event("cmdFontSelected", data = fonts[position], extra = brandKitContext).send()
                dismiss()
            }
        }
    }
}
