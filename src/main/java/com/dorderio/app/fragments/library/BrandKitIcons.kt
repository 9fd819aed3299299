/*
 * A fragment that lists brand-kit icons in a recycler and builds on the placeholder-aware brand
 * kit element screen. View types choose layouts based on whether a library is present, whether
 * editing is supported and which feature flags are on. Icon cells load their image and, when the
 * load fails, ping a generating or existing link before loading again. Adding an icon opens
 * PhotoPickerActivity with the LIBRARY_ICON flow, and finished uploads come back through
 * onPhotoUploaded as new icons. Loaded lists are cached per folder in brandKitContext.iconsMap.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.BrandKitIcon
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.hasLibrary
import com.dorderio.app.utilities.pingForExistingLinkWithCallback
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCompletion
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.resizeToFit
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

class BrandKitIcons : BrandKitElementsWithPlaceholders<BrandKitIcon>() {

    override val screen = Screen.BRAND_KIT_ICONS

    /**
     * Type 0 is an icon cell, 1 adds an image and 2 adds an SVG. Each uses its editable layout
     * only when editing is supported, and type 0 also needs a library. Type -2 and unknown types
     * defer to super.
     */
    override fun getLayoutIdForType(viewType: Int) = when (viewType) {
        -2 -> super.getLayoutIdForType(viewType)
        0 -> when {
            !hasLibrary() || !brandKitContext.supportsEditing() -> R.layout.item_brand_kit_logo
            else -> R.layout.item_brand_kit_logo_edit
        }
        1 -> when {
            !brandKitContext.supportsEditing() -> R.layout.item_brand_kit_image_add
            else -> R.layout.item_brand_kit_image_add_edit
        }
        2 -> when {
            !brandKitContext.supportsEditing() -> R.layout.item_brand_kit_svg_add
            else -> R.layout.item_brand_kit_svg_add_edit
        }
        else -> super.getLayoutIdForType(viewType)
    }

    override val emptyItemLayoutId
        get() = when {
            !hasLibrary() -> R.layout.item_empty
            else -> R.layout.item_brand_kit_icon_empty
        }

    /**
     * With a library the empty layout is item_brand_kit_icon_empty, so this returns -5. Otherwise
     * it returns -4. Only -5 is below -4, so only that case gets an AddHolder from
     * createFragmentViewHolder.
     */
    override fun addViewType() = -4 - if (emptyItemLayoutId == R.layout.item_brand_kit_icon_empty) 1 else 0

    private inner class ViewHolder(v: View) : NamedElementViewHolder(v) {
        private val imageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivImage) }
        /**
         * Computed once per holder: 8dp when editing is supported, otherwise 4dp.
         */
        private val horizontalPadding = dpToPx(if (brandKitContext.supportsEditing()) 8 else 4)

        override fun bind(position: Int, item: BrandKitIcon) {
            super.bind(position, item)
            // A local copy, so the Recycler-receiver lambda below reads this holder's padding.
            val horizontalPadding = this.horizontalPadding

            whenLaidOut(position) {
                // Scale to the known icon size, or just fit the image while the size is still unknown
                val modification: Recycler<BrandKitIcon>.(RequestCreator) -> Unit = {
                    if (item.size.width > 0f && item.size.height > 0f)
                        it.resizeTo(item.size, this, horizontalPadding = horizontalPadding, background = item.needsPing)
                    else
                        it.resizeToFit(this, margin = horizontalPadding)
                }

                loadImage(item.optimalUrl, imageView, target = this, modification = modification) { success ->
                    when {
                        success -> {
                            // Storing the intrinsic size lets later binds take the resizeTo
                            // branch, and clearing needsPing stops further pings for this item.
                            item.size = Size(imageView.drawable.intrinsicWidth, imageView.drawable.intrinsicHeight)
                            item.needsPing = false
                        }

                        // Retries only while the fragment is active and this holder still shows
                        // the same position. The ping limit is 5 when the item has versions and 45
                        // otherwise.
                        item.needsPing && position == itemPosition -> pingForLinkThatIsGeneratingWithCompletion(
                            item.optimalUrl.orEmpty(), this, 5.takeIf { item.versions != null } ?: 45,
                            { _ -> recycler?.fragment?.isAlive() == true && position == itemPosition }
                        ) { pingSuccess ->
                            item.needsPing = false

                            // If the ping failed, this falls back to item.url, but only when the
                            // item has versions. Otherwise the image stays unloaded.
                            if (position == itemPosition && (pingSuccess || item.versions != null))
                                loadImage(if (pingSuccess) item.optimalUrl else item.url, imageView, target = this, modification = modification)
                        }

                        // Reached when no ping is pending but the item has versions. The plain url
                        // is loaded only if the ping reports HTTP 200.
                        item.versions != null && position == itemPosition -> pingForExistingLinkWithCallback(item.url ?: "", this, 5) { _, pingStatus ->
                            if (pingStatus == 200)
                                recycler?.loadImage(item.url, imageView, target = this, modification = modification)
                            false
                        }
                    }
                }
            }
        }
    }

    private inner class AddHolder(v: View) : RecyclerScreenFragment<BrandKitIcon>.FragmentViewHolder(v) {
        init {
            // Tapping anywhere on the add cell opens the add menu.
            v.setOnClickListener { showAddMenu() }
        }
    }

    /**
     * Example: an owner in edit mode with both flags gets 20 at position 0 and 21 at position 1. A
     * non-owner in edit mode with either flag gets 22 at position 0. Every other case falls
     * through to -2.
     */
    fun getPositionViewType(position: Int) = when {
        brandKitContext.isOwner && editMode && isFlagEnabled("icon_add") && position == (if (isFlagEnabled("logo_add")) 1 else 0) -> 21
        brandKitContext.isOwner && editMode && isFlagEnabled("logo_add") && position == 0 -> 20
        editMode && (isFlagEnabled("logo_add") || isFlagEnabled("icon_add")) && position == 0 -> 22
        else -> -2
    }

    override fun createViewHolder(v: View, viewType: Int) = when (viewType) {
        0 -> ViewHolder(v)
        else -> super.createViewHolder(v, viewType)
    }

    // View types below the empty item's are the add items
    override fun createFragmentViewHolder(v: View, viewType: Int): RecyclerScreenFragment<BrandKitIcon>.FragmentViewHolder = when {
        viewType < -4 -> AddHolder(v)
        else -> super.createFragmentViewHolder(v, viewType)
    }

    override val mediaPickingFlows = listOf(MediaPickingFlow.LIBRARY_ICON)

    override val placeholderMediaPickingFlows = listOf(MediaPickingFlow.LIBRARY_LOGO, MediaPickingFlow.LIBRARY_ICON)

    /**
     * Example: an owner in edit mode with both flags, where isDisabled is false, gets 2 + 1 = 3
     * header views. Outside edit mode an enabled screen has 1, and a disabled one has 0.
     */
    override val headerViewCount
        get() =
            (if (editMode) {
                when {
                    brandKitContext.isOwner && isFlagEnabled("logo_add") && isFlagEnabled("icon_add") -> 2
                    isFlagEnabled("logo_add") || isFlagEnabled("icon_add") -> 1
                    else -> 0
                }
            } else 0) + (if (!isDisabled) 1 else 0)

    /**
     * Turning off the icon_add flag disables the screen whatever the base class reports.
     */
    override val isDisabled: Boolean
        get() = !isFlagEnabled("icon_add") || super.isDisabled

    override fun showAddMenu(type: String, elementType: BrandKitAssetType) {
        val name = if (type == "ADD_EXTRA") "SVG Icon" else this.name!!
        // The picker opens only when checkCanAdd allows it, and the requested type travels as the
        // "item" extra.
        if (checkCanAdd())
            activity?.newIntentForClass<PhotoPickerActivity>(
                "argMediaPickingFlow" to MediaPickingFlow.LIBRARY_ICON.name,
                "argBrandKitContext" to brandKitContext.ordinal,
                "item" to type,
                "argFolderId" to currentFolderId
            )?.let(::startActivity)
    }

    override fun copyItem(item: BrandKitIcon) = item.copy()

    override fun createItem(type: String) = BrandKitIcon(type)

    override fun onPhotoUploaded(photo: Media, mediaPickingFlow: MediaPickingFlow) {
        // The new icon is added with its type and its url taken from the uploaded media.
        BrandKitIcon().add {
            // 2 for SVG files, 1 for other images
            imageType = if (photo.confirmedExtension == "svg") 2 else 1
            url = photo.url
        }
    }

    override fun parseItem(joItem: JSONObject) = BrandKitIcon(joItem)

    override val assetType
        get() = BrandKitAssetType.ICON

    /**
     * A positive offset grows by one, for example 2 becomes 3, while 0 stays 0.
     */
    override val itemsOffset: Int
        get() = super.itemsOffset.let { if (it > 0) it + 1 else it }

    override fun getCachedItems(folderId: Long): MutableList<BrandKitIcon>? =
        brandKitContext.iconsMap[folderId]

    override fun setCachedItems(folderId: Long, value: MutableList<BrandKitIcon>?) {
        // A null list is not cached, so any list already stored for the folder stays.
        value ?: return
        brandKitContext.iconsMap.put(folderId, value)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // The argument has the form "command:reason". The first part picks the action and the
        // optional second part is passed on as argReason.
        val action = this.arguments?.getString("argAction")?.split(':')

        when (action?.firstOrNull()) {
            "cmdTryAiLogo" -> {
                if (checkCanAdd())
                    // pickingFlow!! relies on onCreate having set a flow when none was given.
                    activity?.newIntentForClass<PhotoPickerActivity>(
                        "argMediaPickingFlow" to pickingFlow!!.name,
                        "argBrandKitContext" to brandKitContext.ordinal,
                        "item" to "ADD_AI",
                        "argFolderId" to currentFolderId,
                        "argReason" to action.getOrNull(1)
                    )?.let(::startActivity)

                // Removing the argument stops the action from firing again on a later onCreateView
                // with the same arguments.
                this.arguments?.remove("argAction")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to the icon flow only when no flow was set earlier.
        if (pickingFlow == null)
            pickingFlow = MediaPickingFlow.LIBRARY_ICON
    }
}
