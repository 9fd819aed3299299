/*
 * Lists brand kit images in a staggered grid and caches each folder's list in
 * brandKitContext.imagesMap. Adding opens PhotoPickerActivity with the current picking flow.
 * Uploaded photos and background-removal results are stored as new BrandKitImage items through
 * add. Each image cell loads a preview and records the image's intrinsic size once it loads. While
 * a preview is still being processed, the cell polls its link and reloads the image when the link
 * is ready. The flow read in onCreate decides what the picker is told, how a picked item is used
 * and whether creating a design is offered.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.AppEnvironment
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.*
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.args
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.bind
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.resizeToFit
import com.dorderio.core.util.stringOrNull
import com.dorderio.core.util.toKey
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection

class BrandKitImages : BrandKitElements<BrandKitImage>() {
    override val screen = Screen.BRAND_KIT_IMAGES
    override val useStaggeredGrid = true

    /**
     * Both flows are handled here, so uploads from either flow arrive in onPhotoUploaded.
     */
    override val mediaPickingFlows = listOf(MediaPickingFlow.LIBRARY_IMAGE, MediaPickingFlow.LIBRARY_BACKGROUND)

    /**
     * Defaults to LIBRARY_IMAGE and is replaced in onCreate when the arguments carry
     * argMediaPickingFlow.
     */
    private var flow = MediaPickingFlow.LIBRARY_IMAGE

    override fun getCachedItems(folderId: Long): MutableList<BrandKitImage>? = brandKitContext.imagesMap[folderId]

    override fun setCachedItems(folderId: Long, value: MutableList<BrandKitImage>?) {
        // A null list is ignored, so an already cached list for the folder stays in place instead
        // of being cleared.
        if (value != null)
            brandKitContext.imagesMap.put(folderId, value)
    }

    override val assetType: BrandKitAssetType = BrandKitAssetType.IMAGE

    override val itemsOffset: Int
        get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (args.containsKey("argMediaPickingFlow"))
            // valueOf throws if the stored name matches no MediaPickingFlow, and the !! throws if
            // the key maps to null.
            flow = MediaPickingFlow.valueOf(args.getString("argMediaPickingFlow")!!)
    }

    override fun onCreateView(state: Bundle?) {
        super.onCreateView(state)

        // Runs on Dorderio.appScope() rather than the fragment's lifecycleScope.
        Dorderio.appScope().launch(backgroundDispatcher) {
            Dorderio.configRepository.refresh()
        }

        // The action is split on ':' so that "cmdTryAiImage:x" gives the command and the reason
        // "x". Since the call is let and not ?.let, missing arguments give null parts and no
        // branch runs.
        arguments?.getString("argAction")?.split(':').let { actionParts ->
            when (actionParts?.firstOrNull()) {
                "cmdTryAiImage" -> {
                    // The AI entry always opens the picker with LIBRARY_IMAGE, whatever the
                    // screen's flow is.
                    if (checkCanAdd()) {
                        activity?.let {
                            newIntentForClass(
                                it,
                                PhotoPickerActivity::class.java,
                                "argMediaPickingFlow" to MediaPickingFlow.LIBRARY_IMAGE.name,
                                "argBrandKitContext" to brandKitContext.ordinal,
                                "item" to "ADD_AI",
                                "argFolderId" to currentFolderId,
                                "argReason" to actionParts?.getOrNull(1)
                            )
                        }?.let { startActivity(it) }
                    }

                    // The action is removed even when checkCanAdd refuses, so it runs once and
                    // does not reopen the picker when the view is created again.
                    arguments?.remove("argAction")
                }
            }
        }
    }

    override fun showAddMenu(type: String, elementType: BrandKitAssetType) {
        if (checkCanAdd()) {
            activity?.let {
                newIntentForClass(
                    it,
                    PhotoPickerActivity::class.java,
                    "argMediaPickingFlow" to flow.name,
                    "argBrandKitContext" to brandKitContext.ordinal,
                    "item" to elementType.key,
                    "argFolderId" to currentFolderId
                )
            }?.let { startActivity(it) }
        }
    }

    override fun useItem(item: BrandKitImage) {
        pickItem(item, flow)
    }

    /**
     * LIBRARY_BACKGROUND uploads become BACKGROUND images, and uploads from every other flow
     * become IMAGE.
     */
    override fun onPhotoUploaded(photo: Media, mediaPickingFlow: MediaPickingFlow) {
        BrandKitImage().add {
            imageType = if (mediaPickingFlow == MediaPickingFlow.LIBRARY_BACKGROUND) BrandKitImage.Type.BACKGROUND else BrandKitImage.Type.IMAGE
            url = photo.url
        }
    }

    override fun parseItem(joItem: JSONObject) = BrandKitImage(joItem)

    /**
     * Type 0 is a data cell and type 1 is the add cell. The editable layouts need
     * brandKitContext.supportsEditing(), and data cells also need editMode.
     */
    override fun getLayoutIdForType(viewType: Int) = when (viewType) {
        -2 -> super.getLayoutIdForType(viewType)
        0 -> if (editMode && brandKitContext.supportsEditing()) R.layout.item_brand_kit_image_edit else R.layout.item_brand_kit_image
        1 -> if (brandKitContext.supportsEditing()) R.layout.item_brand_kit_image_add_edit else R.layout.item_brand_kit_image_add
        else -> super.getLayoutIdForType(viewType)
    }

    // One less when the image specific empty layout is in use
    override fun addViewType(): Int = -4 - (if (emptyItemLayoutId == R.layout.item_brand_kit_image_empty) 1 else 0)

    /**
     * addViewType returns -5 while the image empty layout is shown, so that cell gets
     * AddViewHolder. Its usual value of -4 still goes to the base holder.
     */
    override fun createFragmentViewHolder(v: View, viewType: Int): RecyclerScreenFragment<BrandKitImage>.FragmentViewHolder = when {
        viewType < -4 -> AddViewHolder(v)
        else -> super.createFragmentViewHolder(v, viewType)
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<BrandKitImage> = when (viewType) {
        0 -> ViewHolder(v)
        else -> super.createViewHolder(v, viewType)
    }

    /**
     * In edit mode with no search running, or with an empty query, the image empty layout is used,
     * and that layout acts as an add button. In edit mode with the query "logo" the generic empty
     * layout is used instead.
     */
    override val emptyItemLayoutId: Int
        get() = if (editMode && (!isSearching() || searchQuery.isEmpty()))
            R.layout.item_brand_kit_image_empty
        else
            com.dorderio.core.R.layout.item_empty

    private inner class ViewHolder(v: View) : BrandKitElements<BrandKitImage>.NamedElementViewHolder(v) {
        private val ivImage: ImageView by bind(R.id.ivImage)

        /**
         * The padding is 8dp when the context supports editing, otherwise 4dp. It serves as the
         * resize padding and as the fit margin.
         */
        private val horizontalPadding = dpToPx(if (brandKitContext.supportsEditing()) 8 else 4)

        override fun bind(position: Int, item: BrandKitImage) {
            super.bind(position, item)

            whenLaidOut(position) {
                // A known positive size resizes the image to that size, and the background is used
                // only once processing is over. A zero size, as on first load, falls back to
                // fitting the cell.
                val modification: Recycler<BrandKitImage>.(RequestCreator) -> Unit = {
                    if (item.size.width > 0f && item.size.height > 0f)
                        it.resizeTo(item.size, this, horizontalPadding = horizontalPadding, background = !item.processing)
                    else
                        it.resizeToFit(this, margin = horizontalPadding)
                }
                loadImage(item.getPreviewUrl(activity), ivImage, target = this@ViewHolder, modification = modification) { success ->
                    if (success) {
                        // Storing the intrinsic size makes later binds take the resizeTo path with
                        // the real aspect ratio.
                        item.size = Size(ivImage.drawable.intrinsicWidth, ivImage.drawable.intrinsicHeight)
                        item.processing = false
                    } else if (item.processing && position == itemPosition) {
                        // The preview may still be generated, so wait for it to become available
                        pingForLinkThatIsGeneratingWithCompletion(item.getPreviewUrl(activity).orEmpty(), this, if (item.versions != null) 5 else 45, { _ ->
                            recycler?.fragment?.let { fragment -> fragment.isAlive() && position == itemPosition } ?: false
                        }) { pingSuccess ->
                            item.processing = false
                            // The reload happens only if the holder still shows this item. After a
                            // failed ping, images with versions fall back to the original url, and
                            // images without versions stay as they are.
                            if (position == itemPosition && (pingSuccess || item.versions != null)) {
                                recycler?.loadImage(
                                    if (pingSuccess) item.getPreviewUrl(activity) else item.url,
                                    ivImage,
                                    target = this,
                                    modification = modification
                                ) { successAfterPing ->
                                    if (successAfterPing) {
                                        item.size = Size(ivImage.drawable.intrinsicWidth, ivImage.drawable.intrinsicHeight)
                                        item.processing = false
                                    }
                                }
                            }
                        }
                    } else if (item.versions != null && position == itemPosition) {
                        // This path is for images that are not processing but have versions. The
                        // original url is checked, and the image is reloaded from it only on HTTP
                        // 200.
                        pingForExistingLinkWithCallback(item.url ?: "", this, 5) { _, pingStatus ->
                            if (pingStatus == HttpURLConnection.HTTP_OK)
                                recycler?.loadImage(item.url, ivImage, target = this, modification = modification)
                            false
                        }
                    }
                }
            }
        }
    }

    private inner class AddViewHolder(v: View) : RecyclerScreenFragment<BrandKitImage>.FragmentViewHolder(v) {
        init {
            // A click anywhere in the cell opens the add menu through the no-argument showAddMenu.
            v.setOnClickListener {
                showAddMenu()
            }
        }
    }

    // Implementation ------------------------------------------------------------------------------

    override val BrandKitImage.offerCreatingDesign: Boolean
        get() = flow == MediaPickingFlow.LIBRARY_IMAGE && !isCompanyFlow

    /**
     * Edits work on the clone, so the cached item is not changed until the clone is saved.
     */
    override fun copyItem(item: BrandKitImage): BrandKitImage = item.clone()

    override fun createItem(type: String) = BrandKitImage(type)

    override val BrandKitImage.offerBackgroundRemoval: Boolean
        get() {
            // Background removal is offered only for images with a url that does not end in
            // "_bgr.png", in edit mode, and when a background remover is available.
            val imageUrl = url ?: return false
            val isBgr = imageUrl.endsWith("_bgr.png")
            // The remote flag is "<type key>.remove_background" under "element" and defaults to
            // true. If the config or its "element" object is missing, the result is false.
            return !isBgr && editMode && hasBackgroundRemover() && Dorderio.remoteConfig()?.optJSONObject("element")?.let {
                it.optBoolean("${imageType.toKey()}.remove_background", true)
            } ?: false
        }

    /**
     * offerBackgroundRemoval already requires a url, so item.url!! relies on callers only offering
     * this when that check passes.
     */
    override fun removeBackground(item: BrandKitImage) {
        showMessage(R.string.this_may_take_a_while, color = colorOf(R.color.gray_themed))
        progressBar?.isIndeterminate = true
        progressContainer?.visibility = View.VISIBLE

        FirestarterK<JSONObject>(
            lifecycleScope,
            removeBackgroundEndpoint,
            baseRequestJson().put("image", item.url!!).toRequestBody(),
            AppEnvironment.apiHost()
        ) { result ->
            val url = result.data?.stringOrNull("expected_output")
            // expected_output names a file that is still being generated. It is polled for up to
            // 90 while the fragment is alive, and progress is hidden once polling ends.
            if (url != null) {
                pingForLinkThatIsGeneratingWithCompletion(url, this@BrandKitImages, 90, { _ -> isAlive() }) { success ->
                    progressContainer?.visibility = View.GONE
                    if (success) {
                        // The setup block copies the source's size, so the new image is laid out
                        // before its first load.
                        BrandKitImage().add(setup = {
                            size.width = item.size.width
                            size.height = item.size.height
                        }) {
                            val transparent = stringOf(R.string.transparent_background)
                            // With T as the transparent suffix, "Logo" becomes "Logo - T", and a
                            // name already ending in T is kept so that repeated removals do not
                            // stack suffixes. A null or empty name becomes T.
                            name = if (item.name?.endsWith(transparent) == true)
                                item.name
                            else if (!item.name.isNullOrEmpty())
                                "${item.name} - $transparent"
                            else
                                transparent
                            // The copy keeps the source's category and image type, so it stays in
                            // the same grouping and keeps its background or image role.
                            category = item.category
                            imageType = item.imageType
                            this.url = url
                        }
                    } else {
                        onActionFailed(true)
                    }
                }
            } else {
                // This path also covers a failed request with no data: progress is hidden and the
                // failure is reported.
                progressContainer?.visibility = View.GONE
                onActionFailed(true)
            }
        }
    }
}
