package com.dorderio.app.fragments.create

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.core.base.Page
import com.dorderio.core.util.launchSafely
import org.json.JSONArray

/**
 * The Moments picker's photos held online: on the app's tab the user's own images on the platform
 * (their brand kit images, as asset Media); with "argInstagram" the Instagram tab, whose sign-in
 * is a stand-in that is never signed in, so it shows only its empty text.
 */
class PlatformPhotoPicker : MediaPicker() {
    override val screen: Page
        get() = if (instagram) Screen.INSTAGRAM_PHOTO_PICKER else Screen.PLATFORM_PHOTO_PICKER

    override val paginated: Boolean
        get() = false

    private val instagram: Boolean
        get() = arguments?.getBoolean("argInstagram") == true

    override val emptyViewText: String
        get() = if (instagram) "Not signed in to Instagram" else ""

    private var media: List<Media> = emptyList()

    override fun filterMedia(): List<Media> = media

    override fun fetchItems(refresh: Boolean) {
        if (instagram) return stopRefresh()
        lifecycleScope.launchSafely {
            val ja = Dorderio.repository.execute<JSONArray>(BrandKitAssetType.IMAGE.apiPath(false)).data
            media = (0 until (ja?.length() ?: 0)).map { BrandKitImage(ja!!.getJSONObject(it)).toMedia() }
            updateMediaList()
            stopRefresh()
        }
    }
}
