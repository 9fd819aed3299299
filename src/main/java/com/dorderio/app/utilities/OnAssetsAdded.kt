package com.dorderio.app.utilities

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.BrandKitItem
import com.dorderio.pdf.R

/** Tells that [assets] were added to the brand kit; OK runs [proceed]. */
fun onAssetsAdded(activity: FragmentActivity, assets: List<BrandKitItem>, proceed: () -> Unit) {
    AlertDialog.Builder(activity)
        .setMessage(activity.resources.getQuantityString(R.plurals.assets_added_to_brand_kit, assets.size, assets.size))
        .setPositiveButton(R.string.ok) { _, _ -> proceed() }
        .show()
}
