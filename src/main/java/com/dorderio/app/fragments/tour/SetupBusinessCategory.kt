/*
 * Looks up a cached business category by alias, prepares the referenced activity, then calls
 * updateVisibility(GONE) and sets the category on SetupBusiness.
 */
package com.dorderio.app.fragments.tour

import android.view.View.GONE
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Category
import com.dorderio.core.base.prepareActivity
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withReferent

suspend fun ActivityRef<SetupBusiness>.setCategoryByAlias(categoryAlias: String) {
    ref.get()?.activity?.let { prepareActivity(it) }
    val category = Cache.allBusinessCategories.find { it.alias == categoryAlias }

    // Apply the found category on the referenced fragment
    withReferent(this) { setup ->
        setup.updateVisibility(GONE)
        // With no matching alias, updateVisibility(GONE) still runs but no category is set.
        category?.let { setup.setCategory(it) }
    }
}
