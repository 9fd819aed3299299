package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Industry
import com.dorderio.app.utilities.getUserLanguage
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * The business onboarding's industry step: the field searches the server's industries as the user types
 * (from the second letter, [SEARCH_DELAY] after the last key), a picked one is [selectedIndustry], and Next
 * ([IndustrySubmitAction]) has its workspace customized ("argReason" tells why the onboarding runs).
 */
class BusinessOnboardingSetupIndustry : ScreenFragment() {
    override val screen: Screen = Screen.BUSINESS_ONBOARDING_INDUSTRY

    override val layoutId: Int get() = R.layout.fragment_business_onboarding_industry

    val SEARCH_DELAY = 300L

    val selectedIndustry = MutableLiveData<Industry?>()

    var searchQuery = ""

    var searchActive = false

    /** The screen is gone, so a search's results have nowhere to go. */
    val isSearchAborted: Boolean get() = view == null

    private var industries: List<Industry> = emptyList()

    private val reason: String get() = arguments?.getString("argReason") ?: "Onboarding"

    override fun onCreateView(savedInstanceState: Bundle?) {
        val holder = SearchViewHolder(requireView().findViewById(R.id.etIndustry))
        val next = requireView().findViewById<View>(R.id.bNext)
        holder.dropdown.doAfterTextChanged { it?.let(SearchTextChanged(this, holder)) }
        holder.dropdown.setOnDismissListener { SearchDismiss(holder, this)() }
        holder.dropdown.setOnItemClickListener { parent, _, position, _ ->
            val name = parent.getItemAtPosition(position).toString()
            selectedIndustry.value = industries.find { IndustryDisplayName(it) == name }
        }
        selectedIndustry.observe(viewLifecycleOwner) { next.isEnabled = it?.subDomain != null }
        next.setOnClickListener {
            selectedIndustry.value?.subDomain?.let { IndustrySubmitAction(it, reason, this)() }
        }
        lifecycleScope.launch {
            setProgressVisibility(View.VISIBLE)
            industries = Dorderio.repository.fetchIndustries(getUserLanguage() ?: "en").orEmpty()
            setProgressVisibility(View.GONE)
        }
    }

    fun setProgressVisibility(visibility: Int) {
        view?.findViewById<View>(R.id.progress)?.visibility = visibility
    }

    /** The search field and its drop-down of matching industries. */
    inner class SearchViewHolder(val dropdown: AutoCompleteTextView) {
        val searchField: TextView get() = dropdown

        private val handler = Handler(Looper.getMainLooper())

        private val update = SearchQueryUpdate(this)

        /** Searches the field's text after [delay] ms, dropping a search still waiting. */
        fun searchLater(delay: Long) {
            handler.removeCallbacks(update)
            handler.postDelayed(update, delay)
        }

        /** Shows the industries whose names hold [query] (none for less than two letters). */
        fun applyQuery(query: String) {
            ClearSearchAdapter(this)()
            if (query.length < 2) return
            searchActive = true
            setLoading(true)
            val names = industries.filter(IndustryFilter(query)).mapNotNull(IndustryDisplayName)
            ShowSearchResults(this@BusinessOnboardingSetupIndustry, this, query, names)()
            setLoading(false)
        }

        fun setLoading(loading: Boolean) {
            setProgressVisibility(if (loading) View.VISIBLE else View.GONE)
        }
    }
}
