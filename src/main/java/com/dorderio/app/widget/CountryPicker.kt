/*
 * Shows a bottom-sheet list of countries with flags, optionally limited to the codes passed in the
 * "argCountryCodes" argument. getCache loads the countries once into allCountries and then reuses
 * them. The search field filters that cached list by name. Rows whose code is "DISABLED" are drawn
 * as dividers and ignore clicks. Tapping any other row sends a "cmdCountrySelected" event carrying
 * the country and closes the sheet.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.countryPicker
import com.dorderio.core.base.toResourceId
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.bind
import com.dorderio.core.util.onTextChange
import com.dorderio.core.util.prepareForInput
import com.dorderio.core.util.setImageFromResource
import com.dorderio.core.util.textString
import com.dorderio.core.util.title
import com.dorderio.core.util.toTwoLetterLowerCaseCountryCode
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

class CountryPicker : RecyclerDialogFragment<Country>() {
    companion object {
        /**
         * View type for rows with code "DISABLED". Every other row uses type 0.
         */
        private const val DIVIDER_VIEW = 1
    }

    /**
     * Stays null until the first getCache call. After that it holds the loaded list, already
     * filtered by argCountryCodes, and is never reloaded.
     */
    private var allCountries: List<Country>? = null

    override val name = "Country Picker"
    override val dialogType = DialogScreenFragment.Type.SHEET

    override val layoutId: Int get() = R.layout.dialog_country_picker

    override fun getItemLayoutId(viewType: Int) = R.layout.item_country

    override val useCacheAsynchronously: Boolean get() = true

    override fun createViewHolder(view: View, viewType: Int): RecyclerDialogFragment<Country>.RecyclerViewHolder =
        if (viewType == DIVIDER_VIEW)
            DividerViewHolder(view)
        else
            ViewHolder(view)

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        countryPicker.button.close.set(bClose)
        countryPicker.textField.search.set(etSearch)

        val countryCodes = arguments?.getStringArrayList("argCountryCodes")

        // With no code list, n becomes Int.MAX_VALUE, so the full country list always gets a
        // search field. For example, 10 codes hide the search row and 16 codes show it.
        val n = countryCodes?.size ?: Int.MAX_VALUE

        // Short lists don't need a search field
        if (n < 16)
            rlSearch.visibility = View.GONE
        else {
            // Keeps the keyboard hidden when the sheet first opens, even though the search field
            // is ready for input.
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

            etSearch.onTextChange { s, _, _, _ -> onSearchChanged(s.toString()) }
            etSearch.prepareForInput()

            // The close listener is only set in this branch, where the search row is shown.
            bClose.setOnClickListener { dismiss() }
        }

        if (title?.isNotEmpty() == true) {
            tvTitle.text = title
            tvTitle.visibility = View.VISIBLE
        }
    }

    override fun getItemViewType(position: Int) =
        if (items[position].code == "DISABLED") DIVIDER_VIEW else 0

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun onDataRefreshed() {}

    override fun getCache(): List<Country> {
        if (allCountries == null) {
            // The lambda given to Country.load shows an error toast and closes the sheet.
            allCountries = Country.load(activity) {
                toast(R.string.terrible_failure)
                dismiss()
            }

            val countryCodes = arguments?.getStringArrayList("argCountryCodes")

            // The filter keeps the loaded order, not the order of the argument codes. Codes
            // missing from the loaded list are dropped, and duplicate codes change nothing.
            allCountries = if (countryCodes != null)
                allCountries?.filter { countryCodes.contains(it.code) }
            else
                allCountries
        }

        // If nothing was loaded, an empty list is returned instead of null.
        return allCountries.orEmpty()
    }

    //region Search
    private val rlSearch: View by ViewProperty<View>(this, R.id.rlSearch)
    private val etSearch: TextView by ViewProperty<TextView>(this, R.id.etSearch)
    private val bClose: View by ViewProperty<View>(this, R.id.bClose)
    private val tvTitle: TextView by ViewProperty<TextView>(this, R.id.tvTitle)

    /**
     * Matching is a case-insensitive substring test on the name, so "ger" matches "Germany". Empty
     * text, or a list that has not been cached yet, restores the full cached list.
     */
    private fun onSearchChanged(text: String = etSearch.textString) {
        val countries = allCountries
        if (text.isNotEmpty() && countries != null)
            setItems(countries.filter { country -> country.name.contains(text, true) })
        else
            refreshFromCache()
    }
    //endregion

    //region Country View
    private inner class ViewHolder(view: View) : RecyclerViewHolder(view) {
        private val ivFlag: ImageView by bind(R.id.ivFlag)
        private val tvName: TextView by bind(R.id.tvName)

        override fun bindItem(index: Int, country: Country) {
            // The drawable name is "flag_" plus the converted code, then resolved to a resource
            // id.
            ivFlag.setImageFromResource("flag_${country.code.toTwoLetterLowerCaseCountryCode()}".toResourceId("drawable"))
            // Registers the row view with countryPicker under the country's code.
            countryPicker.button.set(itemView, country.code)
            tvName.text = country.name
        }
    }

    private inner class DividerViewHolder(view: View) : RecyclerViewHolder(view) {
        init {
            // Clears the row background once, when the holder is created, since bindItem never
            // sets it.
            view.background = null
        }

        private val tvName: TextView by bind(R.id.tvName)

        override fun bindItem(index: Int, country: Country) {
            countryPicker.button.set(itemView, country.code)
            tvName.text = country.name
        }
    }

    override fun onItemClick(v: View, i: Int) {
        val country = items[i]

        // Divider rows fall through here and do nothing, so the sheet stays open.
        if (country.code != "DISABLED") {
            Event("cmdCountrySelected", country).send()

            dismiss()
        }
    }
    //endregion
}
