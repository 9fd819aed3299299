/*
 * Lists the fixed set of StandardText values without any network refresh, and draws each row as a
 * TextView showing the value's own text at its own sp size. Each row, and the list itself, is
 * handed to its matching textPicker entry through set. A tapped row's value goes out as the
 * event's data; a position outside the items sends nothing.
 */
package com.dorderio.app.fragments.editor

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.StandardText
import com.dorderio.app.utilities.test.textPicker
import com.dorderio.core.base.Page
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.pdf.R

/**
 * The text picker's Text tab: a heading, a subheading and body text, each shown at its size; the
 * one tapped goes to the editor ("cmdStandardTextSelected"), which places it on the page.
 */
class TextBannerPicker : RecyclerScreenFragment<StandardText>() {
    override val screen: Page get() = Screen.TEXT_BANNER_PICKER

    override val doInitialRefreshFromNetwork: Boolean get() = false

    /**
     * Rows follow the enum's declaration order, so list positions match the values' ordinals.
     */
    override fun getCache(): List<StandardText> = StandardText.values().toList()

    override fun getItemLayoutId(viewType: Int) = R.layout.item_text_banner

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<StandardText> = object : ItemViewHolder(v) {
        override fun bind(position: Int, item: StandardText) {
            (itemView as TextView).run {
                setText(item.textId)
                // The size is given in sp, so it scales with the user's font setting.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSizeSp.toFloat())
            }
            // This when is used as an expression and covers all three values, so any new
            // StandardText value needs its own branch here or the code will not compile.
            when (item) {
                StandardText.HEADING -> textPicker.button.addHeading.INSTANCE
                StandardText.SUBHEADING -> textPicker.button.addSubheading.INSTANCE
                StandardText.BODY -> textPicker.button.addBodyText.INSTANCE
            }.set(itemView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textPicker.textBannerList.INSTANCE.set(recyclerView)
    }

    override fun onItemClick(v: View, position: Int) {
        val text = items.getOrNull(position) ?: return
        Event("cmdStandardTextSelected", data = text).send()
    }
}
