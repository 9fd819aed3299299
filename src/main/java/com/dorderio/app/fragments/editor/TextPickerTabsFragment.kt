/*
 * Builds the editor's tabbed text picker, choosing its tabs from the company flow, the active
 * company's MLS data and whether text is being replaced. onCreate reads two flags from the
 * arguments, addPages uses them to pick tabs, and setupPageArguments copies them into each page
 * fragment.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.test.textPicker
import com.dorderio.core.base.Page
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.ensureArguments
import com.dorderio.pdf.R

@StabilityInferred(parameters = 0)
class TextPickerTabsFragment : PagedScreenFragment() {

    override val screen = Screen.PULL_OUT_TEXT_PICKER

    private var replaceText = false

    private var addOwnElements = false

    final override fun hasTabs() = true
    final override val scrollableTabsThreshold get() = count - 1

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or key leaves a flag false, since only an explicit true passes the
        // comparison.
        replaceText = arguments?.getBoolean("argEditorReplaceText") == true
        addOwnElements = arguments?.getBoolean("argAddOwnElements") == true
    }

    final override fun addPages() {
        if (isCompanyFlow) {
            // A null active company adds no MLS tab, and so does a company whose mls or mlsIds is
            // null or empty.
            getActiveCompany()?.let { company ->
                if (!company.mls.isNullOrEmpty() && !company.mlsIds.isNullOrEmpty())
                    addPage(Screen.MLS, R.string.mls, testKey = textPicker.button.mls.INSTANCE.key)
            }
        }

        if (!replaceText)
            addPage(Screen.TEXT_BANNER_PICKER, R.string.text, testKey = textPicker.button.text.INSTANCE.key)

        // In company flow with MLS data and no replacement, the tabs are MLS at 0, text at 1, my
        // assets at 2 and workspace assets at 3, and the last two share one screen.
        Screen.BRAND_KIT_TEXTS.let {
            addPage(it, R.string.my_assets, testKey = textPicker.button.brandKit.INSTANCE.key)
            if (isCompanyFlow)
                addPage(it, R.string.workspace_assets, testKey = textPicker.button.companyAssets.INSTANCE.key)
        }
    }

    final override fun setupPageArguments(position: Int, page: Page, pageFragment: ScreenFragment) {
        super.setupPageArguments(position, page, pageFragment)

        // Every page gets addOwnElements, not only the pages handled below.
        pageFragment.ensureArguments().putBoolean("argAddOwnElements", addOwnElements)

        if (page == Screen.BRAND_KIT_TEXTS || page == Screen.MLS) {
            pageFragment.ensureArguments().run {
                // Any later tab of the same screen shows the workspace's assets instead of the user's own
                val getsCompanyAssets = position > getPositionOf(page)
                // The context is stored as the enum ordinal, so the reading side must use the same
                // enum order.
                putInt("argBrandKitContext", (if (getsCompanyAssets) BrandKitContext.EDITOR_COMPANY_ASSETS else BrandKitContext.EDITOR_USER_ASSETS).ordinal)
                putBoolean("argEditorReplaceText", replaceText)
            }
        }
    }

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These calls expose the search field and its clear button through the textPicker test
        // keys.
        textPicker.textField.search.INSTANCE.set(searchField)
        textPicker.button.clearSearch.INSTANCE.set(clearSearchView)
    }
}
