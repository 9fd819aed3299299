package com.dorderio.app.fragments.editor

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorderio.app.utilities.showKeyboard
import com.dorderio.core.base.hideKeyboard

/**
 * The search field of an online picker ([OnlineElementPicker]): a search typed and sent with the keyboard's
 * search action lists what matches ([searchFor]); its clear button goes back to the whole list. The
 * listeners of its views ([OnlineSearchBoxClickListener], [OnlineSearchBoxFocusListener]) reach the box
 * through the fragment that holds the view.
 */
interface OnlineSearchBox {
    /** The search shown; empty lists everything. */
    var query: String

    /** Lists what matches [query], from the first page. */
    fun searchFor(query: String)

    object DefaultImpls {
        /** The clear button: the search is emptied and the whole list shows again. */
        @JvmStatic
        fun handleClick(view: View) {
            val box = boxOf(view) ?: return
            (box as? Fragment)?.view?.findViewById<android.widget.EditText>(com.dorderio.pdf.R.id.etSearch)?.setText("")
            if (box.query.isNotEmpty()) box.searchFor("")
        }

        /** The field takes the keyboard while it has the focus. */
        @JvmStatic
        fun handleFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) ((boxOf(view) as? Fragment)?.activity as? Activity)?.showKeyboard(view)
            else view.hideKeyboard()
        }

        private fun boxOf(view: View): OnlineSearchBox? =
            try {
                FragmentManager.findFragment<Fragment>(view) as? OnlineSearchBox
            } catch (e: IllegalStateException) {
                null
            }
    }
}
