package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.InstalledAppInfo
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * A tour page for one of the maker's apps: the app's ad from the server config (Cache.ourAds; "argAdId"
 * names one, else the first ad of an app), with its picture, title and a button that opens the app, or
 * its link when the app isn't installed ([openUrl]; the button reads "Open" once it is, [checkOpenButton]).
 */
class MoreAppsTour : ScreenFragment() {
    override val screen = Screen.MORE_APPS_TOUR

    override val layoutId: Int get() = R.layout.fragment_more_apps_tour

    val ad: InstalledAppInfo by lazy(LazyThreadSafetyMode.NONE) {
        val ads = Cache.ourAds.orEmpty()
        arguments?.getString("argAdId")?.let { id -> ads.firstOrNull { it.id == id } }
            ?: ads.firstOrNull { it.app != null } ?: ads.firstOrNull() ?: InstalledAppInfo()
    }

    val adImageView: ImageView? get() = view?.findViewById(R.id.ivAd)

    val openButton: Button? get() = view?.findViewById(R.id.bOpen)

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        view?.findViewById<TextView>(R.id.tvTitle)?.text = ad.title ?: ad.name
        ad.buttonText?.let { openButton?.text = it }
        // The picture is loaded only for an ad that has one.
        AdImageLoader.loadAdImage(this, ad.imageUrl != null)
        openButton?.setOnClickListener {
            val url = ad.link ?: ad.app?.let { "https://play.google.com/store/apps/details?id=${it.packageName}" } ?: return@setOnClickListener
            lifecycleScope.launch { openUrl(ad.app, this@MoreAppsTour, url) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The app may have been installed from the store listing meanwhile.
        lifecycleScope.launch { checkOpenButton(ad.app, this@MoreAppsTour) }
    }
}
