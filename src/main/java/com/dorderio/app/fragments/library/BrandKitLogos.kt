/*
 * Shows the brand kit's logos in a list and adds logo-specific behaviour to the generic
 * BrandKitElementsWithPlaceholders base. Loaded items are cached per folder id in
 * brandKitContext.logosMap, and items are built from JSON, from a type string or by copying. New
 * logos come from PhotoPickerActivity, opened from the add menu or from an "argAction" argument
 * that asks for an AI logo. Finished uploads become new BrandKitLogo items. The view type picks
 * the row layout and view holder. Each logo row loads its image, and when that fails it pings the
 * URL and reloads, but only while the row still shows the same position.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.BrandKitLogo
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.pingForExistingLinkWithCallback
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCompletion
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.resizeToFit
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

class BrandKitLogos : BrandKitElementsWithPlaceholders<BrandKitLogo>() {
    override val screen = Screen.BRAND_KIT_LOGOS
    override val mediaPickingFlows = listOf(MediaPickingFlow.LIBRARY_LOGO)
    override val placeholderMediaPickingFlows = listOf(MediaPickingFlow.LIBRARY_LOGO)
    override val assetType: BrandKitAssetType get() = BrandKitAssetType.LOGO
    override fun getCachedItems(folderId: Long): MutableList<BrandKitLogo>? = brandKitContext.logosMap[folderId]
    /**
     * A null value is ignored, so passing null never clears a folder's cached list.
     */
    override fun setCachedItems(folderId: Long, value: MutableList<BrandKitLogo>?) {
        value?.let { brandKitContext.logosMap[folderId] = it }
    }

    override fun showAddMenu(type: String, elementType: BrandKitAssetType) {
        val title = if (type == "ADD_EXTRA") "SVG Logo" else name!!

        // The picker opens only when checkCanAdd() allows it; the intent is null, and nothing
        // starts, when the fragment has no activity.
        if (checkCanAdd()) {
            val intent = activity?.newIntentForClass<PhotoPickerActivity>(
                "argMediaPickingFlow" to "LIBRARY_LOGO",
                "argBrandKitContext" to brandKitContext.ordinal,
                "item" to type,
                "argFolderId" to currentFolderId
            )

            if (intent != null)
                startActivity(intent)
        }
    }

    override fun onPhotoUploaded(photo: Media, mediaPickingFlow: MediaPickingFlow) {
        BrandKitLogo().add {
            // SVG uploads get imageType 2 and every other extension gets 1, matching the SVG and
            // image view types used in getLayoutIdForType.
            imageType = if (photo.confirmedExtension == "svg") 2 else 1
            url = photo.url
        }
    }

    // Position 0 holds the placeholder row when placeholders are shown
    override fun getHeaderViewType(position: Int) = if (hasPlaceholders && position == 0) 20 else super.getHeaderViewType(position)

    /**
     * Returns 0 outside the company flow when the brand kit context is unavailable; otherwise a
     * positive base offset gets one extra slot, e.g. base 2 becomes 3, while base 0 stays 0.
     */
    override val itemsOffset: Int
        get() {
            if (!isCompanyFlow && !brandKitContext.isAvailable())
                return 0

            var offset = super.itemsOffset

            if (offset > 0)
                offset++

            return offset
        }

    override val headerViewCount: Int
        get() = (if (hasPlaceholders) 1 else 0) + 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets a default only when no flow is set yet; the pickingFlow!! in onCreateView relies on
        // this value.
        if (pickingFlow == null)
            pickingFlow = MediaPickingFlow.LIBRARY_LOGO
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // Splits argAction on ':' and keeps it only when the first part is "cmdTryAiLogo". For
        // "cmdTryAiLogo:x", "x" becomes argReason; with no colon the reason is null, and with no
        // argument the whole value is null.
        val recognisedAction = arguments?.getString("argAction")?.split(':').takeIf {
            it?.firstOrNull() == "cmdTryAiLogo"
        }

        if (recognisedAction != null) {
            if (checkCanAdd()) {
                val intent = activity?.newIntentForClass<PhotoPickerActivity>(
                    "argMediaPickingFlow" to pickingFlow!!.name,
                    "argBrandKitContext" to brandKitContext.ordinal,
                    "item" to "ADD_AI",
                    "argFolderId" to currentFolderId,
                    "argReason" to recognisedAction.getOrNull(1)
                )

                if (intent != null)
                    startActivity(intent)
            }
            // The action is removed so that a later onCreateView with the same arguments does not
            // open the picker again.
            arguments?.remove("argAction")
        }
    }

    override fun parseItem(joItem: JSONObject) = BrandKitLogo(joItem)
    override fun createItem(type: String) = BrandKitLogo(type)
    override fun copyItem(item: BrandKitLogo) = item.copy()

    inner class ViewHolder(v: View) : NamedElementViewHolder(v) {
        // Computed once per holder: 8 dp when the context supports editing, else 4 dp.
        private val horizontalPadding = dpToPx(if (brandKitContext.supportsEditing()) 8 else 4)

        private val ivImage: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivImage) }

        override fun bind(position: Int, item: BrandKitLogo) {
            super.bind(position, item)

            val horizontalPadding = this.horizontalPadding
            // With a known positive width and height, the request is resized to the logo's own
            // size, with a background while it still needs a ping. Otherwise it is fitted to the
            // recycler, using the padding as its margin.
            val modification: (Recycler<BrandKitLogo>, RequestCreator) -> Unit = { recycler: Recycler<BrandKitLogo>, rq: RequestCreator ->
                if (item.size.width > 0f && item.size.height > 0f)
                    rq.resizeTo(item.size, recycler, horizontalPadding = horizontalPadding, background = item.needsPing)
                else
                    rq.resizeToFit(recycler, margin = horizontalPadding)
            }
            whenLaidOut(position) {
                loadImage(item.optimalUrl, ivImage, target = this, modification = modification) { success ->
                    if (success) {
                        // Stores the real drawable size, so later binds take the resizeTo branch,
                        // and ends any pending ping.
                        item.size = Size(ivImage.drawable.intrinsicWidth, ivImage.drawable.intrinsicHeight)
                        item.needsPing = false
                    } else if (item.needsPing && position == itemPosition) {
                        // Keep pinging while the image is still being generated
                        pingForLinkThatIsGeneratingWithCompletion(
                            item.optimalUrl.orEmpty(),
                            this,
                            if (item.versions != null) 5 else 45,
                            { recycler?.fragment?.let { fragment -> fragment.isAlive() && position == itemPosition } ?: false }
                        ) { pingSuccess ->
                            item.needsPing = false

                            // Reloads only if this holder is still at the same position. A
                            // successful ping loads optimalUrl, and a failed ping falls back to
                            // the plain url only when versions exist.
                            if (position == itemPosition && (pingSuccess || item.versions != null))
                                loadImage(
                                    if (pingSuccess) item.optimalUrl else item.url,
                                    ivImage,
                                    target = this,
                                    modification = modification
                                )
                        }
                    } else if (item.versions != null && position == itemPosition) {
                        // Pings the plain url, or an empty string when it is null, and loads it
                        // only on HTTP status 200. The callback returns false in every case.
                        pingForExistingLinkWithCallback(item.url ?: "", this, 5) { _, pingStatus ->
                            if (pingStatus == 200)
                                recycler?.loadImage(item.url, ivImage, target = this, modification = modification)
                            false
                        }
                    }
                }
            }
        }
    }

    /**
     * Placeholders show only when the base allows them and either the context supports them inside
     * a current folder or forcePlaceholders is set.
     */
    override val hasPlaceholders: Boolean
        get() = super.hasPlaceholders && ((brandKitContext.supportsPlaceholders() && currentFolder() != null) || forcePlaceholders)

    /**
     * The no_results text replaces the base text when the context is unavailable outside the
     * company flow.
     */
    override val emptyViewTextId: Int
        get() = if (isCompanyFlow || brandKitContext.isAvailable()) super.emptyViewTextId else R.string.no_results

    override fun getLayoutIdForType(viewType: Int): Int = when (viewType) {
        // The editable logo layout needs both isLogoEditable and editing support. Types 1 and 2
        // are the image and SVG add rows, and other types, such as placeholder type 20, go to the
        // base class.
        0 -> if (isLogoEditable && brandKitContext.supportsEditing()) R.layout.item_brand_kit_logo_edit else R.layout.item_brand_kit_logo
        1 -> if (brandKitContext.supportsEditing()) R.layout.item_brand_kit_image_add_edit else R.layout.item_brand_kit_image_add
        2 -> if (brandKitContext.supportsEditing()) R.layout.item_brand_kit_svg_add_edit else R.layout.item_brand_kit_svg_add
        else -> super.getLayoutIdForType(viewType)
    }

    /**
     * Only logo rows, view type 0, use this class's ViewHolder; every other type comes from the
     * base class.
     */
    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitLogo> {
        return when (viewType) {
            0 -> ViewHolder(v)
            else -> super.createViewHolder(v, viewType)
        }
    }
}
