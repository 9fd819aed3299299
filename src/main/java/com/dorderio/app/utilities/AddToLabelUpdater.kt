/*
 * Callback that stores the chosen brand kit context on the LicensePayment, then relabels its
 * add-to view with either the workspace or the personal assets text.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getString
import com.dorderio.pdf.R

class AddToLabelUpdater(private val payment: LicensePayment) : (BrandKitContext) -> Unit {
    override fun invoke(it: BrandKitContext) {
        payment.setBrandKitContext(it)
        // When getAddToLabelView returns null, the label update is skipped, but the context has
        // already been stored.
        payment.getAddToLabelView()?.text = formatString(
            R.string.add_to_s,
            getString(if (it.isWorkspace) R.string.workspace_assets else R.string.my_assets)
        )
    }
}
