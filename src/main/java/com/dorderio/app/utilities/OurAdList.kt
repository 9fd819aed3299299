/*
 * Inserts the app's own ads into a list adapter's items, then binds, handles clicks on and removes
 * those ads. Implementers map items to ads through indexOfItem, findAdForItem and toAdItem, and
 * supply the first offset and the interval. withAdsSet or withAdsAdd then return a copy of the
 * incoming items with ad items spliced in, taking ads in rotation from Cache.ourAds through the
 * shared lastAdIndex counter. Ad rows get view type 100 and an AdViewHolder, which reads its ad
 * when bound and acts on a click according to the ad's type. A pro-unlock event takes ads back out
 * of the current items and refreshes the list.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.fragment.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.InstalledAppInfo
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.bind
import com.dorderio.core.util.bindOptional
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.loadImageResource
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.toDebugString
import com.dorderio.core.util.toKey
import com.dorderio.core.base.recycler.doOnReady
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException

interface OurAdList<T> : Recycler<T> {

    /**
     * Checked together with removeAds() in showAds(); when false, withAds returns its input
     * unchanged.
     */
    val isAdsEnabled: Boolean

    /**
     * Returns -1 for a non-ad item and any other value for an ad. On append, the value for the
     * last ad in items is used as that ad's position when placing the next one.
     */
    fun indexOfItem(item: T): Int

    /**
     * Position of the first ad
     */
    fun getFirstAdOffset(): Int

    /**
     * How many items between ads, 0 for a single ad
     */
    fun getAdInterval(): Int

    /**
     * Index into Cache.ourAds of the ad handed out last; nextAd advances it before each use, so
     * the rotation carries on across calls and pages.
     */
    var lastAdIndex: Int

    /** Whether the list shows a filtered subset (a search): ads are placed only in the full list. */
    val isFiltered: Boolean

    /**
     * Called by the pro-unlock handler with positions in descending order.
     */
    fun remove(position: Int): T?

    fun refresh()

    fun isAdView(viewType: Int): Boolean {
        // The elvis return gives false for a null array of extra types, but only after the
        // built-in ad type has been checked.
        return viewType == OurAdList.AD_VIEW || (getAdditionalAdViewTypes()?.contains(viewType) ?: return false)
    }

    fun showAds() = isAdsEnabled && !removeAds()

    /**
     * The position must be a valid index into items.
     */
    fun isAd(position: Int) = isAdItem(items[position])

    fun isAdItem(item: T) = indexOfItem(item) != -1

    fun getAdditionalAdViewTypes(): IntArray? = null

    fun getAdForItem(item: T) = findAdForItem(item)

    fun findAdForItem(item: T): InstalledAppInfo?

    fun toAdItem(adPosition: Int, ad: InstalledAppInfo): T

    /**
     * Used when the whole list is replaced, so ads are laid out from getFirstAdOffset(); a null
     * collection comes back as null.
     */
    fun withAdsSet(collection: Collection<T>?) = collection?.withAds(true)

    /**
     * Used for a page appended after the current items, so placement continues from the last ad
     * already in items.
     */
    fun withAdsAdd(collection: Collection<T>) = collection.withAds(false)

    @Suppress("UNCHECKED_CAST")
    fun Collection<T>.withAds(fromSetItems: Boolean): Collection<T> {
        var new: Collection<T> = this
        // Empty input, ads turned off for the user or a filtered list return the input itself, not
        // a copy.
        if (isNotEmpty() && showAds() && !isFiltered) {
            try {
                val l = toMutableList()
                var lastAdItem: T? = null

                // Only an append looks back at the existing items, scanning from the end for the
                // newest ad.
                if (!fromSetItems) {
                    for (i in items.indices.reversed()) {
                        val item = items[i]
                        if (indexOfItem(item) > -1) {
                            lastAdItem = item
                            break
                        }
                    }
                }

                val ai = getAdInterval()

                // With an interval of zero or less and an ad already present, an append adds no
                // further ad.
                if (lastAdItem == null || ai > 0) {
                    val fao = getFirstAdOffset()

                    if (ai > 0) {
                        val shift: Int
                        var p = if (lastAdItem == null) {
                            shift = 0
                            fao
                        } else {
                            // Positions count across the combined list, and shift maps them into
                            // the new batch. For 20 current items with the last ad at 18 and
                            // interval 3, p is 22 and the first ad lands at index 2 of the batch.
                            shift = items.size
                            indexOfItem(lastAdItem!!) + ai + 1
                        }

                        // If the computed slot falls before the batch, the first ad goes at its
                        // start.
                        if (p - shift < 0)
                            p = shift

                        // l grows with each insertion, so the bound counts ads already added. For
                        // 10 items, offset 2 and interval 3, ads go at 2, 6 and 10, giving 13
                        // rows; p then reaches 14, which exceeds 13, and the loop stops.
                        while (p <= shift + l.size) {
                            // When no ad is available nothing is inserted, but p still advances by
                            // the interval.
                            nextAd(p)?.let { ad -> l.add(p - shift, ad) }
                            p += ai + 1
                        }
                    } else if (fao <= l.size) {
                        // Single-ad mode places one ad at the first offset and none when the list
                        // is shorter than that offset.
                        nextAd(fao)?.let { ad -> l.add(fao, ad) }
                    }
                }

                // Assigned only after every insertion succeeds, so on failure the unmodified input
                // is returned.
                new = l
            } catch (e: CancellationException) {
                // Coroutine cancellation is rethrown; any other error is reported with context and
                // swallowed.
                throw e
            } catch (e: Throwable) {
                ErrorReporter.report(
                    Exception(withErrorContext("Our ads failed (fromSetItems $fromSetItems) for ${toDebugString(this)}"), e)
                )
            }
        }
        return new
    }

    private fun nextAd(position: Int): T? {
        // Returns null when the ad cache is missing or empty.
        val l = Cache.ourAds ?: return null
        if (l.isEmpty()) return null
        // Rotation: with 3 cached ads and lastAdIndex at 2, the next call wraps to index 0.
        lastAdIndex++
        if (lastAdIndex >= l.size)
            lastAdIndex = 0
        return toAdItem(position, l[lastAdIndex])
    }

    /**
     * Every non-ad row gets view type 0.
     */
    override fun getItemViewType(position: Int): Int = if (isAd(position)) AD_VIEW else 0

    /**
     * viewType is ignored, so every holder made here is an AdViewHolder.
     */
    fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<T> = AdViewHolder(this, v)


    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyProUnlocked" -> {
                // Read once before the loop, so every row is judged by the same state.
                val removeAds = removeAds()

                val l = mutableListOf<Int>()

                // Collected from the end so that removing one does not shift the others
                for (i in (0 until items.size).reversed()) {
                    if (isAd(i)) {
                        // While ads are still kept for the user, only ads of type upgrade are
                        // collected and the others stay.
                        if (removeAds) {
                            l += i
                        } else {
                            val ad = findAdForItem(items[i])
                            val type = ad?.type
                            if (type == "upgrade")
                                l += i
                        }
                    }
                }

                for (i in l)
                    remove(i)

                // Runs even when nothing was removed.
                refresh()
            }
        }
    }

    open class AdViewHolder<T>(recycler: OurAdList<T>, v: View) : RecyclerViewHolder<T>(recycler, v) {

        /**
         * Set in bindItem and read by the click listener; while it is null a click does nothing.
         */
        protected var ad: InstalledAppInfo? = null
            private set

        val bCta: TextView by bind(R.id.bCta)
        private val tvTitle: TextView by bind(R.id.tvTitle)
        private val tvIncluded: TextView? by bindOptional(R.id.tvIncluded)
        val ivImage: ImageView by bind(R.id.ivImage)

        init {
            // Branches are checked in order, so the ad's type wins over its app: an upgrade ad
            // opens the upgrade screen whatever its app.
            bCta.setOnClickListener {
                ad?.let { ad ->
                    val target = ad.link
                    val app = ad.app

                    val makeItPro = ad.type == "upgrade"

                    if (makeItPro) {
                        this@AdViewHolder.recycler?.activity.openUpgrade("Try for free via ad")
                    } else if (ad.type == "ai_write") {
                        Event("cmdTryAiWrite", "list ad").broadcast()
                    } else if (ad.type == "ai_image") {
                        Event("cmdTryAiImage", "list ad").broadcast()
                    } else if (ad.type == "ai_logo") {
                        Event("cmdTryAiLogo", "list ad").broadcast()
                    } else if (app == App.WE_BRAND && promoteBusinessOnboarding()) {
                        // The reason query joins the ad type with the flavor for a micro app, or
                        // with the app id otherwise.
                        this@AdViewHolder.recycler?.activity?.let { a ->
                            a.launchApp(
                                App.DORDERIO,
                                "${RedirectTarget.UPGRADE.toKey()}?reason=${ad.type}_ad_${if (isMicroApp) appFlavor else APP_ID}&flow=business",
                                reason = "${ad.type} ad"
                            )
                        }
                    } else if (app == App.WE_BRAND) {
                        this@AdViewHolder.recycler?.toolbarActivity?.let { a -> a.showDialogScreen(DialogScreen.SETUP_LEAD) }
                    } else if (app != null || target != null) {
                        // Any other ad with an app or a link is handled in the recycler's
                        // coroutine scope; an ad with neither ignores the click.
                        this@AdViewHolder.recycler?.coroutineScope?.let { scope ->
                            scope.launchSafely { handleAdClick(app, target, ad) }
                        }
                    }
                }
            }
        }

        /**
         * Does nothing unless the recycler is an OurAdList and finds an ad for the item.
         */
        override fun bindItem(position: Int, item: T) {
            @Suppress("UNCHECKED_CAST")
            (recycler as? OurAdList<T>)?.let { r ->
                r.getAdForItem(item)?.let { ad ->
                    this@AdViewHolder.ad = ad

                    val app = ad.app

                    val i = ad.buttonText

                    // A custom button text is shown as written; otherwise the label is
                    // upper-cased.
                    if (i != null) {
                        bCta.isAllCaps = false
                        bCta.text = i
                    } else {
                        bCta.isAllCaps = true

                        if (app != null) {
                            recycler?.coroutineScope?.let { scope ->
                                scope.launchSafely {
                                    // The label is filled in later, from the app, for the bound
                                    // position.
                                    updateCtaText(position, app)
                                }
                            }
                        } else {
                            bCta.setTextResource(R.string.get_the_app)
                        }
                    }

                    tvTitle.text = ad.title

                    // The Included label shows only in the pro-plus or company flow, and only for
                    // apps included in pro other than WE_BRAND or for the three AI ad types.
                    // COMMUNICATOR_AI and IMAGE_AI also need the remote pricing flag
                    // ai_in_pro_plus.
                    val showIncluded =
                        if ((app?.includedInPro == true && app != App.WE_BRAND) || ad.type == "ai_write" || ad.type == "ai_image" || ad.type == "ai_logo") {
                            if (app == App.COMMUNICATOR_AI || app == App.IMAGE_AI)
                                (Dorderio.remoteConfig?.optJSONObject("pricing")?.optBoolean("ai_in_pro_plus") == true) && isProPlusOrCompanyFlow
                            else
                                isProPlusOrCompanyFlow
                        } else
                            false
                    // Layouts without this view skip it.
                    tvIncluded?.visibility = if (showIncluded) View.VISIBLE else View.GONE

                    val path = ad.imageUrl

                    if (path != null) {
                        // A remote image is loaded through AdOnLaidOut once the recycler reports
                        // ready, with the position and path it needs.
                        r.doOnReady(AdOnLaidOut(position, this@AdViewHolder, path))
                    } else {
                        if (ad.type == "dorderio") {
                            // Cancelling first keeps a load still pending from an earlier bind of
                            // this recycled view from replacing the local logo.
                            recycler?.cancelImageLoad(ivImage)
                            ivImage.loadImageResource(R.drawable.dorderio_logo_graphics)
                        } else {
                            recycler?.cancelImageLoad(ivImage)
                            // Any type other than dorderio falls back to the WE_BRAND logo.
                            ivImage.loadImageResource(R.drawable.we_brand_logo_graphics)
                        }
                    }
                }
            }
        }
    }

    /** The own ads placed natively between a list's rows: shown to a user whose plan keeps ads. */
    object NATIVE {
        /**
         * Unlike showAds, this ignores isAdsEnabled and also requires the fragment to be attached.
         */
        fun isEnabledFor(screen: Fragment): Boolean = screen.isAdded && !removeAds()
    }

    companion object {
        /**
         * Must differ from 0, the view type of ordinary rows.
         */
        private const val AD_VIEW = 100
    }
}

/** A paid plan removes ads. */
fun removeAds(): Boolean = isPremium()

/** Ads of the maker's apps are handled by the business onboarding when the remote config promotes it. */
fun promoteBusinessOnboarding(): Boolean =
    Dorderio.remoteConfig?.optJSONObject("pricing")?.optBoolean("promote_business_onboarding") == true

/** An error message with the app and version it happened in. */
fun withErrorContext(message: String): String = "$message [$FLAVOR ${com.dorderio.app.BuildConfig.VERSION_NAME}]"
