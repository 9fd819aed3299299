package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.core.base.gson
import com.dorderio.core.util.fetch
import com.dorderio.core.util.load
import dagger.hilt.android.AndroidEntryPoint
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * The image viewer (DialogScreen.IMAGE_VIEWER): shows a media item ("item", as JSON; or only a URL,
 * "argUrlString") fitted to the screen, its thumbnail ("argPreviewUrl" or the item's) first and then
 * its larger version (LoadLargerVersion). In the background remover's flow ("argBackRemoverFlow") the
 * larger file is still being made, so it is asked for until it is there.
 */
@AndroidEntryPoint
class ImageViewer : HiltDialogScreenFragment() {
    override val layoutResId = R.layout.dialog_image_viewer
    override val titleResId = R.string.dialog_title_image_viewer
    override val screenName = "Image Viewer"

    /** The size the image shows at, from the first bitmap that came. */
    var scaledSize: Size? = null

    val imi: ImageView? get() = view?.findViewById(R.id.ivImage)

    val imageView: ImageView? get() = imi

    /** The button that closes the viewer: enabled once the image is loaded. */
    val actionView: View? get() = view?.findViewById(R.id.bAction)

    val sizeRepository get() = Dorderio.formatsRepository.sizeRepository

    fun setProgressVisibility(visibility: Int) {
        view?.findViewById<View>(R.id.progressBar)?.visibility = visibility
    }

    /** The display size measured from the larger version's bitmap. */
    fun setLargeSize(size: Size) {
        scaledSize = size
    }

    @Suppress("FunctionName")
    fun OnImageLoaded(success: Boolean) = ImageLoadedCallback(this, success)

    private fun screenBounds() = resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }

    override fun restoreState(savedInstanceState: Bundle?) {
        val item = arguments?.getString("item")?.let { gson.fromJson(it, MediaItem::class.java) }
        val action = actionView ?: return
        action.setOnClickListener { dismiss() }
        lifecycleScope.launch {
            loadImageWithSizeCheck(item, arguments?.getString("argPreviewUrl"), arguments?.getBoolean("argBackRemoverFlow") == true, action)
        }
    }

    /** Shows the thumbnail first, then the larger version over it. */
    fun loadImage(item: MediaItem?, previewUrl: String?, backRemoverFlow: Boolean) {
        setProgressVisibility(View.VISIBLE)
        actionView?.isEnabled = false
        val screenSize = screenBounds()
        val loadLargerVersion = LoadLargerVersion(item, backRemoverFlow, screenSize, item?.thumbSize)
        val thumbUrl = previewUrl ?: item?.thumbUrl
        if (thumbUrl == null)
            loadLargerVersion(this, true)
        else
            load(thumbUrl).fetch(this, ApplyBitmapLambda(item, screenSize, loadLargerVersion, load(thumbUrl), thumbUrl))
    }

    /** Loads the larger version straight away, without the thumbnail. */
    fun loadFullSize(item: MediaItem?, previewUrl: String?, backRemoverFlow: Boolean) {
        setProgressVisibility(View.VISIBLE)
        actionView?.isEnabled = false
        LoadLargerVersion(item, backRemoverFlow, screenBounds(), item?.thumbSize)(this, true)
    }
}
