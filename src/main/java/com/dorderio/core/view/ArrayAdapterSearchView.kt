package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import androidx.appcompat.widget.SearchView

/** A search field that lists suggestions from an adapter under what is typed. */
class ArrayAdapterSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SearchView(context, attrs) {
    private val searchText: SearchAutoComplete = findViewById(androidx.appcompat.R.id.search_src_text)

    /** The text field, whose drop-down lists the suggestions. */
    val autoComplete: SearchAutoComplete get() = searchText

    /** The suggestions listed now. */
    val adapter: ListAdapter? get() = searchText.adapter

    fun setAdapter(adapter: ArrayAdapter<*>) {
        searchText.setAdapter(adapter)
        if (adapter.count > 0 && searchText.hasFocus()) searchText.showDropDown()
    }
}
