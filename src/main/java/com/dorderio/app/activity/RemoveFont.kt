/*
 * Deletes a brand kit font on the server and keeps the local font list, its cache and the row's
 * toggle matching the result. Progress is shown before the request and hidden on both paths.
 * Success updates list and cache on the UI dispatcher, then posts an update event and toasts. Any
 * other response re-checks the toggle and shows an indefinite error snackbar.
 */
package com.dorderio.app.activity

import android.widget.CompoundButton
import com.dorderio.app.RequestSession
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.putBrandKitItems
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.core.util.showToast
import com.dorderio.core.util.uiDispatcher
import com.dorderio.pdf.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.withContext

internal suspend fun GoogleFontsActivity.removeFont(font: BrandKitFont, holder: GoogleFontsActivity.ViewHolder, button: CompoundButton,
                                                   item: FontFamily, fonts: MutableList<BrandKitFont>) {
    showProgress()

    Analytics.track(
        "Remove Google font",
        mapOf("family" to font.family)
    )

    val repository = this.repository

    val response = repository.request(
        BrandKitAssetType.FONT.path(brandKitContext.folderId) + "/" + font.id,
        token = RequestSession.token(),
        method = MethodType.DELETE
    )

    // A 404 also counts as success, so removing a font already gone on the server still clears it
    // locally.
    when (response.code) {
        // deleted, or already gone on the server
        204, 404 -> withContext(uiDispatcher()) {
            item.setChecked(fontsAdapter, false)
            // The caller's list is changed in place, and that same list is what gets cached next.
            fonts -= font
            brandKitContext.putBrandKitItems(brandKitContext.itemsForCache(fonts))
        }
        else -> {
            holder.setBusy(true)

            button.isChecked = true

            showSnackbar(
                buildString {
                    appendLine(stringOf(R.string.could_not_access_your_brand_kit))
                    // The second line suggests retrying when a network is available, and checking
                    // the connection when it is not.
                    append(stringOf(if (isNetworkAvailable()) R.string.please_try_again_soon else R.string.please_check_your_connection))
                }.toString(),
                Snackbar.LENGTH_INDEFINITE,
                colorOf(R.color.error),
                stringOf(android.R.string.ok)
            )

            hideProgress()
            // The early return skips the update event and the done toast, since nothing changed.
            return
        }
    }

    Event("cmdBrandKitItemsUpdated", BrandKitAssetType.FONT).post()

    showToast(R.string.done)
    hideProgress()
}
