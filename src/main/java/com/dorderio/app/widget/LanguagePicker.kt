/*
 * Shows a bottom-sheet dialog that lists languages by their native name and filters them as the
 * user types. The tapped language is sent as a "cmdLanguageSelected" event before the dialog
 * closes. getCache loads the list through Language.getAll and keeps the first non-null result in
 * allLanguages, so later filtering reuses it. Each text change in the search field runs
 * filterLanguages, which either replaces the shown items with matches or reloads the full list.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.model.Language
import com.dorderio.app.utilities.test.languagePicker
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.onTextChange
import com.dorderio.core.util.setUpTextInput
import com.dorderio.core.util.textString
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

class LanguagePicker : RecyclerDialogFragment<Language>() {
    override val name = "Language Picker"

    override val dialogType = DialogScreenFragment.Type.SHEET

    private var allLanguages: List<Language>? = null

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName by lazy<TextView>(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvName) }

        override fun bind(position: Int, item: Language) {
            languagePicker.button.set(itemView, item.code)
            tvName.text = item.nativeName
        }
    }

    private val bClose by ViewProperty<View>(this, R.id.bClose)
    private val etSearch by ViewProperty<TextView>(this, R.id.etSearch)

    override val layoutId get() = R.layout.dialog_language_picker

    override val useCacheAsynchronously: Boolean get() = true

    override fun getItemLayoutId(viewType: Int) = R.layout.item_language

    override fun createViewHolder(v: View, viewType: Int): RecyclerDialogFragment<Language>.ItemViewHolder = ViewHolder(v)

    override fun onCreateView(state: Bundle?) {
        super.onCreateView(state)

        languagePicker.button.close.set(bClose)
        languagePicker.textField.search.set(etSearch)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        etSearch.onTextChange { s, _, _, _ -> filterLanguages(s.toString()) }
        etSearch.setUpTextInput()
        bClose.setOnClickListener { dismiss() }
    }

    private fun filterLanguages(s: String = etSearch.textString) {
        val allLanguages = allLanguages

        // An empty query, or a list that has not loaded yet, falls back to reloadItems so the full
        // list is shown again.
        if (s.isNotEmpty() && allLanguages != null)
            // Matching is a case-insensitive substring test against the name, the native name or
            // any extra name, so the query "AN" matches the name "Spanish".
            replaceItems(allLanguages.filter {
                it.name.contains(s, true) ||
                it.nativeName.contains(s, true) ||
                (it.extraNames?.any { it.contains(s, true) } ?: false)
            })
        else
            reloadItems()
    }

    override fun getCache(): List<Language> {
        // A null result from getAll leaves allLanguages unset and returns an empty list. The
        // failure callback shows a toast and closes the dialog.
        return allLanguages ?: Language.getAll(activity, true, true) {
            this@LanguagePicker.toast(R.string.terrible_failure)
            dismiss()
        }?.also { allLanguages = it } ?: listOf()
    }

    override fun onDataReady() { /* Do nothing */ }

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun onItemClick(v: View, i: Int) {
        // items holds the rows currently shown, so after filtering, i indexes the filtered list.
        Event("cmdLanguageSelected", items[i]).send()
        dismiss()
    }
}
