/*
 * Switches a BrandAssets screen to a chosen BrandKitContext: it stores the context, updates the
 * company flag and the button label, then reloads all pages.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.ViewIds
import com.dorderio.app.utilities.setUsesCompanyAssets
import com.dorderio.core.view.Button
import com.dorderio.pdf.R

internal class BrandAssetsContextHandler(private val assets: BrandAssets) : (BrandKitContext) -> Unit {

    override fun invoke(value: BrandKitContext) {
        assets.run {
            // Assigned before reload so that setupPage gives every page the new context.
            context = value
            setUsesCompanyAssets(value.isCompany)
            (viewById(ViewIds.bContext) as Button?)?.setText(
                if (value.isCompany)
                    R.string.workspace_assets
                else
                    R.string.my_assets
            )
            reload(true, false)
        }
    }
}
