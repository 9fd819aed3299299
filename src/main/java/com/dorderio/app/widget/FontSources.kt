package com.dorderio.app.widget

import android.os.Bundle
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R

/**
 * The dialog DialogScreen names for this screen: nothing else in the project says more about it, so it
 * is in its plainest form, an alert showing its title.
 */
class FontSources : DialogScreenFragment() {
    override val layoutResId = R.layout.fragment_fallback
    override val titleResId = R.string.dialog_title_font_sources
    override val screenName = "Font Sources"

    override fun restoreState(savedInstanceState: Bundle?) = Unit
}
