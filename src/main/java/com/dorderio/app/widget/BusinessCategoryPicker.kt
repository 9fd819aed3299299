/*
 * A bottom-sheet dialog lets the user pick a business category, either by drilling down the
 * category hierarchy or by searching all categories by name. The expandedCategoryTree stack holds
 * the drill-down path. refresh shows the cached list when that stack is empty, or else the
 * subcategories of its last entry. Typing in the search field clears the stack and filters
 * Cache.allBusinessCategories, and an empty query falls back to refresh. Tapping a row sends a
 * cmdCategorySelected event with that category and closes the dialog.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Category
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.fetchBusinessCategories
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.configureInput
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.onTextChange
import com.dorderio.core.util.textString
import com.dorderio.pdf.R

@StabilityInferred(parameters = 0)
class BusinessCategoryPicker : RecyclerDialogFragment<Category>() {

    override val name = "Business Category Picker"

    override val dialogType: DialogScreenFragment.Type
        get() = DialogScreenFragment.Type.SHEET

    /**
     * Drill-down path, root first; empty means the top level or a search result is showing.
     * Expanding A and then its child B gives [A, B], and Back pops it to [A].
     */
    private val expandedCategoryTree = mutableListOf<Category>()

    private val bClose: View by ViewProperty<View>(this, R.id.bClose)
    private val bBack: View by ViewProperty<View>(this, R.id.bBack)
    private val rlExpandedCategory: View by ViewProperty<View>(this, R.id.rlExpandedCategory)
    private val tvExpandedCategoryName: TextView by ViewProperty<TextView>(this, R.id.tvExpandedCategoryName)
    private val rlSearch: View by ViewProperty<View>(this, R.id.rlSearch)
    private val etSearch: TextView? by ViewProperty<TextView?>(this, R.id.etSearch, true)

    override val layoutId: Int
        get() = R.layout.dialog_business_category_picker

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    override val useCacheAsynchronously: Boolean
        get() = true

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Keeps the keyboard hidden when the sheet opens, even though the dialog contains a search
        // field.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        etSearch?.onTextChange { s, _, _, _ -> filterCategories(s.toString()) }
        etSearch?.configureInput()

        bClose.setOnClickListener {
            dismiss()
        }
        // Steps back out of the deepest expanded category
        bBack.setOnClickListener {
            if (expandedCategoryTree.isEmpty())
                return@setOnClickListener

            expandedCategoryTree.removeAt(expandedCategoryTree.lastIndex)

            // When Back pops the last level and a query is still typed, the search results are
            // rebuilt instead of the top-level list, so the user returns to the list they drilled
            // in from.
            if (expandedCategoryTree.isEmpty() && etSearch?.textString?.isNotEmpty() == true) {
                etSearch?.textString?.let { filterCategories(it) }
            } else {
                refresh()
            }
        }
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_business_category

    override fun createViewHolder(v: View, viewType: Int): RecyclerDialogFragment<Category>.ViewHolder = ViewHolder(v)

    override fun refresh() {
        if (expandedCategoryTree.isEmpty()) {
            refreshFromCache()
        } else {
            expandedCategoryTree.last().let {
                tvExpandedCategoryName.text = it.name
                setItems(it.subCategories)
            }
        }
    }

    override fun onItemClick(v: View, position: Int) {
        // Any row can be selected, including a parent category that has subcategories.
        Event("cmdCategorySelected", items[position]).send()
        dismiss()
    }

    /**
     * Calls the activity's fetchBusinessCategories and then reads Cache. With a query it matches
     * names case-insensitively across all categories and leaves out categories without a name;
     * without a query it returns Cache.businessCategories.
     */
    override fun getCache(): List<Category> {
        activity?.fetchBusinessCategories()
        return if (etSearch?.textString?.isNotEmpty() == true) {
            Cache.allBusinessCategories.filter { it.name?.contains(etSearch?.textString ?: "", true) ?: false }
        } else {
            Cache.businessCategories
        }
    }

    override fun setItems(items: Collection<Category>?) {
        // The search bar or the expanded-category header is shown depending on whether the stack
        // is empty. The toggle runs in a coroutine on lifecycleScope, while the sorted items go to
        // the superclass directly. Null items stay null.
        lifecycleScope.launchSafely {
            if (expandedCategoryTree.isEmpty()) {
                rlSearch.visibility = View.VISIBLE
                rlExpandedCategory.visibility = View.GONE
            } else {
                rlSearch.visibility = View.GONE
                rlExpandedCategory.visibility = View.VISIBLE
            }
        }

        super.setItems(items?.sortedWith(Category.comparator()))
    }

    private fun filterCategories(text: String) {
        if (text.isEmpty())
            refresh()
        else {
            // Clearing the stack makes every non-empty query search the whole tree, which drops
            // any level the user had drilled into.
            expandedCategoryTree.clear()
            setItems(Cache.allBusinessCategories.filter { it.name?.contains(text, true) ?: false })
        }
    }


    inner class ViewHolder(v: View) : RecyclerDialogFragment<Category>.ViewHolder(v) {
        private val tvName: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvBreadcrumbs: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvBreadcrumbs) }
        private val bExpand: View by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<View>(R.id.bExpand) }

        init {
            // Drills down into the tapped category's subcategories
            onClick(bExpand) {
                // Pushes the tapped row's category so that refresh lists its subcategories and
                // setItems shows the header.
                expandedCategoryTree.add(items[it])
                refresh()
            }
        }

        override fun bind(position: Int, item: Category) {
            tvName.text = item.name

            // Breadcrumbs appear only in flat search results, where rows come from different
            // levels. They stay hidden if breadcrumbs() returns an empty string.
            if (expandedCategoryTree.isEmpty() && etSearch?.textString?.isNotEmpty() == true) {
                tvBreadcrumbs.text = item.breadcrumbs()
                tvBreadcrumbs.visibility = if (tvBreadcrumbs.textString.isNotEmpty()) View.VISIBLE else View.GONE
            } else {
                tvBreadcrumbs.visibility = View.GONE
            }
            // Categories without subcategories get no expand button, so they can only be selected.
            bExpand.visibility = if (item.subCategories.isEmpty()) View.GONE else View.VISIBLE
        }
    }

}
