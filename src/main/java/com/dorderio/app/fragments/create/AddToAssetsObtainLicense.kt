/*
 * Routes the result of adding a media item to assets in one of three ways: proceed straight away,
 * confirm through onAssetsAdded first, or fall back to selecting the item in the picker. The
 * picker is read through a weak reference, so a collected fragment counts as unable to update its
 * UI.
 */
package com.dorderio.app.fragments.create

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.onAssetsAdded
import java.lang.ref.WeakReference

internal class AddToAssetsObtainLicense(
    private val picker: OnlinePhotoPicker,
    private val fragmentRef: WeakReference<OnlinePhotoPicker>,
    private val notIncludedInSubscription: Boolean,
    private val item: Media,
    private val view: View,
    private val position: Int,
    private val expectingType: BrandKitAssetType,
    private val andDo: (BrandKitItem) -> Unit
) : (FragmentActivity, List<BrandKitItem>?) -> Unit {
    override fun invoke(activity: FragmentActivity, assets: List<BrandKitItem>?) {
        obtainLicense(activity, assets)
    }

    private fun obtainLicense(activity: FragmentActivity, list: List<BrandKitItem>?) {
        // Built up front so the same action can run directly or be handed to onAssetsAdded to run
        // after confirmation.
        val proceed = AddToAssetsProceed(activity, list, expectingType, andDo)

        // Only a non-null list with confirmation skipped and a live UI runs proceed directly.
        if (list == null || !picker.skipAssetConfirmation() || fragmentRef.get()?.canUpdateUi() != true) {
            if (list == null || fragmentRef.get()?.canUpdateUi() != true) {
                // When the list is null or the UI is gone, the item is reselected only if the UI
                // is live and neither subscription flag is set.
                if (fragmentRef.get()?.canUpdateUi() == true && !notIncludedInSubscription && !item.includedInSubscription)
                    picker.select(item, view, position)
            } else
                onAssetsAdded(activity, list, proceed)
        } else
            proceed()
    }
}
