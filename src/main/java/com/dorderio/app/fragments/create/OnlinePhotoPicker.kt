package com.dorderio.app.fragments.create

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.domain.GetUpdatedLicensesUseCase
import com.dorderio.app.domain.SearchOptionsUseCase
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.PaginationData
import com.dorderio.app.model.paginationData
import com.dorderio.app.network.PaymentRepository
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.handleError
import com.dorderio.core.base.Page
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.isAlive
import com.dorderio.pdf.R
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * A page of stock media (photos or illustrations, by the search endpoint in "argSearchType") from
 * the marketplace search. Picking an item licenses it once the stock licence was accepted: the
 * licensed brand kit asset is added to the kit, or used as the picked media in a picking flow.
 */
class OnlinePhotoPicker : HiltMediaPickerFragment() {
    override val screen: Page
        get() = Screen.ONLINE_PHOTO_PICKER

    override val paginated: Boolean
        get() = true

    @Inject
    lateinit var searchOptionsUseCase: SearchOptionsUseCase<Media>

    /** Swaps items licensed before for the brand kit assets they became. */
    @Inject
    lateinit var mediaMapper: GetUpdatedLicensesUseCase

    @Inject
    lateinit var paymentRepository: PaymentRepository

    /** What the marketplace config says of the licence models; loaded with the first fetch. */
    var searchFilters: SearchOptions.SearchFilters? = null

    /** The search the user typed; empty shows one of the default searches. */
    var searchTerm = ""

    /** A search the caller asked for ("argDefaultQuery"; words joined by '-'). */
    val defaultQuery: String
        get() = arguments?.getString("argDefaultQuery").orEmpty()

    /** The search endpoint: business/marketplace/search/Image or .../Illustration. */
    val sortOrder: String
        get() = arguments?.getString("argSearchType") ?: "business/marketplace/search/Image"

    /** The selected providers, costs, collections and orientations: none narrows the search. */
    val colorFilters: Set<String> = emptySet()
    val sizeFilters: Set<String> = emptySet()
    val typeFilters: Set<String> = emptySet()
    val licenseFilters: Set<String> = emptySet()

    val useLargePages: Boolean
        get() = isTablet

    val media: List<Media>
        get() = items

    val paginationData: PaginationData
        get() = paginationData(currentQuery())

    val isEmptyState: Boolean
        get() = items.isEmpty()

    val brandKitContext: BrandKitContext
        get() = arguments?.getInt("argBrandKitContext", -1)?.takeIf { it > -1 }?.let { BrandKitContext.values()[it] }
            ?: BrandKitContext.libraryDefault()

    val mediaPickingFlow: MediaPickingFlow?
        get() = arguments?.getString("argMediaPickingFlow")?.let { MediaPickingFlow.valueOf(it) }

    /** The data key of the current search. */
    fun currentQuery() = "$sortOrder?query=$searchTerm&default=$defaultQuery"

    suspend fun loadDefaultFilters() {
        searchFilters = SearchOptions.SearchFilters.from(Dorderio.remoteConfig()?.optJSONObject("marketplace"))
    }

    override fun fetchItems(refresh: Boolean) {
        lifecycleScope.launch(backgroundDispatcher()) {
            fetchItems(this@OnlinePhotoPicker, refresh)
        }
    }

    fun addItems(newItems: Collection<Media>) = addItems(items.size, newItems)

    fun updateRecycler() = stopRefresh()

    fun canUpdateUi() = isAlive()

    /** In the library the user is told what was added; a picking flow goes on with the asset at once. */
    fun skipAssetConfirmation() = !isLibraryFlow

    private val isLibraryFlow: Boolean
        get() = mediaPickingFlow == null || mediaPickingFlow == MediaPickingFlow.LIBRARY_IMAGE

    override fun onItemClick(v: View, position: Int) {
        items.getOrNull(position)?.let { select(it, v, position) }
    }

    /**
     * Licenses [item]; the first time, the stock licence is shown and must be accepted first.
     */
    fun select(item: Media, view: View, position: Int) {
        if (getUserPreferences().getLong("prefsKeyTimeAcceptedShutterstockLicense", 0L) == 0L) {
            val timeShownLicense = System.currentTimeMillis()
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.stock_license_title)
                .setMessage(R.string.stock_license_message)
                .setPositiveButton(R.string.accept) { dialog, _ -> SelectAcceptLicense(timeShownLicense, this, item, view, position)(dialog) }
                .setNegativeButton(R.string.cancel) { dialog, _ -> SelectDismissLicense(dialog) }
                .show()
            return
        }

        val andDo: (BrandKitItem) -> Unit =
            if (isLibraryFlow) AddToAssetsEvent(this) else SelectAssetAction(WeakReference(this), this)
        addToAssets(item, view, position, andDo)
    }

    /** Obtains the licence of [item] (refused for an unpaid one) and goes on with the assets it became. */
    private fun addToAssets(item: Media, view: View, position: Int, andDo: (BrandKitItem) -> Unit) {
        val purchase = item.purchaseData ?: return
        val fragmentRef = WeakReference(this)
        val obtained = AddToAssetsObtainLicense(
            this, fragmentRef, item.model != "free" && item.model != "subscription", item, view, position,
            BrandKitAssetType.IMAGE, andDo
        )

        lifecycleScope.launch {
            val assets = try {
                paymentRepository.obtainLicense(
                    joPurchase = purchase,
                    thumbSize = item.size,
                    licenseContentType = item.contentType,
                    brandKitContext = brandKitContext,
                    expectingType = BrandKitAssetType.IMAGE
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                fragmentRef.get()?.takeIf { it.canUpdateUi() }?.handleError()
                return@launch
            }

            val activity = fragmentRef.get()?.activity as? FragmentActivity ?: return@launch
            obtained(activity, assets)
        }
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        // Events posted by this screen itself carry number 0 and are ignored
        if (event.type == "cmdNewSearchString" && event.number != 0 && visibleToUser && searchTerm != event.text) {
            searchTerm = event.text.orEmpty()
            onRefresh()
        }
    }

    companion object {
        /** Hands the licensed asset's media back to whoever opened the picker. */
        fun useBrandKitMedia(media: Media, fragmentRef: WeakReference<OnlinePhotoPicker>, picker: OnlinePhotoPicker) {
            (fragmentRef.get() ?: picker).pick(media)
        }
    }
}
