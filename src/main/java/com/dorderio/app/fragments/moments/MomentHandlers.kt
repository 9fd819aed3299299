package com.dorderio.app.fragments.moments

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorderio.app.model.Media
import com.dorderio.app.model.Page
import com.dorderio.app.model.Size
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.color
import com.dorderio.core.base.fadeOut
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

/** A screen that gathers picked photos for a Moment: the pickers in its tabs add to [getMediaList]. */
interface MomentPickerHost {
    fun getSelectedMedia(): ArrayList<Media>
    fun getMediaList(): ArrayList<Media>
    fun getMediaType(): Int
    fun updateSelectionTitle()
    fun onPickingDone()
}

/** Picks [media] for the Moment, or unpicks it when it was picked. */
fun MomentPickerHost.togglePicked(media: Media) {
    media.selected = !media.selected
    if (media !in getMediaList()) getMediaList().add(media)
    updateSelectionTitle()
}

/** Hands the photo picker to the preview it opens (the selection does not go through the Intent). */
class PickerHolder {
    class Holder {
        @JvmField var host: MomentPickerHost? = null

        companion object {
            @JvmField val instance = Holder()
        }
    }
}

/** Next on the photo picker (on to the preview) or on the preview (the chosen layout makes the Moment). */
class NextClickListener private constructor(private val picker: MomentPhotoPickerActivity?, private val preview: MomentPreviewActivity?) : View.OnClickListener {
    constructor(picker: MomentPhotoPickerActivity) : this(picker, null)
    constructor(preview: MomentPreviewActivity) : this(null, preview)

    override fun onClick(v: View) {
        picker?.onNextPressed()
        preview?.run {
            // The uploaded photos' names are needed for the layout; they come with the upload's answer.
            if (pageData == null || layoutNames == null) {
                toast(R.string.please_wait)
                return
            }
            applySelectedLayout()
            createMomentPreview()
        }
    }
}

/** Tints the selected tab's icon and remembers the tab; the pager follows the tabs by itself. */
class TabSelectedListener(private val activity: MomentPhotoPickerActivity, private val vp: ViewPager) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        activity.selectedTab = tab.position
        tab.icon?.setColorFilter(activity.color(R.color.tertiary), android.graphics.PorterDuff.Mode.SRC_ATOP)
        if (vp.currentItem != tab.position) vp.currentItem = tab.position
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        tab.icon?.clearColorFilter()
    }

    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}

/** Takes the shot: the JPEG is cropped to the visible viewport, saved, and opened in the preview. */
@Suppress("DEPRECATION")
class MomentController(private val activity: MomentActivity) {
    private var busyCamera: Any? = null

    fun capture() {
        val preview = activity.cameraPreview ?: return
        if (busyCamera != null && busyCamera === preview.camera) return
        busyCamera = preview.camera
        preview.camera.takePicture(null, null) { data, _ ->
            busyCamera = null
            val shot = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return@takePicture
            val viewport = activity.visibleCameraViewport
            val bitmap = MomentActivity.cropAndRotate(shot, viewport.width, viewport.height, activity.frontCamera)
            val file = File(File(activity.cacheDir, "moments").apply { mkdirs() }, "moment_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            val photo = Media(Media.TYPE_LOCAL).apply {
                url = file.path
                size = Size(bitmap.width.toFloat(), bitmap.height.toFloat())
                selected = true
            }
            activity.startActivity(Intent(activity, MomentPreviewActivity::class.java).putExtra("argPhotosArray", arrayListOf(photo)))
        }
    }
}

class CaptureClickListener(private val activity: MomentActivity, private val controller: MomentController) : View.OnClickListener {
    override fun onClick(v: View) = controller.capture()
}

class GalleryClickListener(private val activity: MomentActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.startPhotoPicker()
}

class FlashClickListener(private val activity: MomentActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.cameraPreview != null) activity.setFlash(!activity.flashOn)
    }
}

/** Shows or hides the framing grid over the preview. */
class GridClickListener(private val activity: MomentActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val grid = activity.findViewById<View>(R.id.vGrid)
        val show = grid.visibility != View.VISIBLE
        grid.visibility = if (show) View.VISIBLE else View.GONE
        if (show) activity.gridButton.setColorFilter(activity.color(R.color.tertiary)) else activity.gridButton.clearColorFilter()
    }
}

/** Switches between the back and the front camera, when the device has both. */
@Suppress("DEPRECATION")
class SwapCameraClickListener(private val activity: MomentActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (Camera.getNumberOfCameras() < 2) return
        activity.stopCamera()
        activity.cameraId = (activity.cameraId + 1) % Camera.getNumberOfCameras()
        val info = Camera.CameraInfo().also { Camera.getCameraInfo(activity.cameraId, it) }
        activity.frontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        activity.startCamera()
    }
}

class StartCameraRunnable(private val activity: MomentActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing) activity.startCamera()
    }
}

class CenterPreviewRunnable(private val activity: MomentActivity) : Runnable {
    override fun run() {
        if (activity.cameraPreview != null) activity.alignPreviewWithViewport()
    }
}

/** Makes the visible viewport square, the shape a Moment photo is cropped to. */
class ViewportLayoutRunnable(private val activity: MomentActivity) : Runnable {
    override fun run() {
        val viewport = activity.visibleCameraViewport
        viewport.layoutParams.height = viewport.width
        viewport.requestLayout()
    }
}

/** Decodes and turns device photos for the Moment preview. */
object ContactPhotoHelper {
    /** The photo at [path] decoded at most about [maxSize] px on its longer side ([id] names the request in logs). */
    @JvmStatic
    fun loadScaledBitmap(path: String, id: String, maxSize: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) sample *= 2
        ErrorReporter.debug("loadScaledBitmap $id: $path 1/$sample")
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees.toFloat()) }, true)
}

/** The Moment's pages, each showing the server's preview of its layout; a tap selects the page. */
class MomentPreviewAdapter(private val activity: MomentPreviewActivity, private val pages: List<Page>) : RecyclerView.Adapter<MomentPreviewAdapter.ViewHolder>() {
    @JvmField var selectedPosition = 0

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        @JvmField var loaded = false
        @JvmField val image: ImageView = v.findViewById(R.id.ivPreview)
        @JvmField val selectionOverlay: View = v.findViewById(R.id.vSelectionOverlay)
    }

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_moment_preview, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.image.tag = position
        holder.loaded = false
        holder.selectionOverlay.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { activity.scrollToPage(activity.recyclerView, position, true) }
        Picasso.get().load(pages[position].joPagePreview?.optString("url")?.takeIf { it.isNotEmpty() }).into(holder.image, object : Callback {
            override fun onSuccess() {
                holder.loaded = true
            }

            override fun onError(e: Exception) = ErrorReporter.logException(e)
        })
    }
}

/** Scrolls only once the layouts are in. */
class PreviewLayoutManager(context: Context, private val activity: MomentPreviewActivity) : LinearLayoutManager(context) {
    override fun canScrollHorizontally() = activity.pages != null && super.canScrollHorizontally()
}

/** Keeps the scrolled distance and snaps to the nearest page when the list comes to rest. */
class PreviewScrollListener(private val activity: MomentPreviewActivity) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        activity.allPixels += dx
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) MomentPreviewActivity.snapToNearestPage(activity, recyclerView)
    }
}

class PhotoPrefetchCallback(private val activity: MomentPreviewActivity, private val url: String) : Callback {
    override fun onSuccess() = ErrorReporter.debug("Prefetched $url")
    override fun onError(e: Exception) = ErrorReporter.logException(e)
}

/** The typed text goes on the pages: the layouts are asked for again with it. */
private fun MomentPreviewActivity.confirmText() {
    text = pageText.text.toString()
    confirmIcon.visibility = View.GONE
    progressBar.visibility = View.VISIBLE
    loadLayoutsForPreview(photosJson)
}

class ConfirmTextClickListener(private val activity: MomentPreviewActivity) : View.OnClickListener {
    override fun onClick(v: View) = activity.confirmText()
}

class PageTextActionListener(private val activity: MomentPreviewActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        activity.confirmText()
        return true
    }
}

/** Offers the confirm button while the text differs from the one on the pages. */
class PageTextWatcher(private val activity: MomentPreviewActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        activity.confirmIcon.visibility = if (s.toString() != activity.text) View.VISIBLE else View.GONE
    }
}

/** loadphoto/getlayoutsforpreview: a page for each layout the server offers; the photos are uploaded next. */
class LayoutsLoadedCallback(private val activity: MomentPreviewActivity) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        if (activity.isFinishing) return
        val data = response.data ?: run {
            activity.progressBar.fadeOut(300, true)
            activity.toast(R.string.something_went_wrong)
            return
        }
        val layouts = data.getJSONArray("layouts")
        activity.layoutNames = data.getJSONArray("layout_names")
        activity.createPages(layouts.length())
        activity.pages.forEachIndexed { i, page -> page.joPagePreview = layouts.getJSONObject(i) }
        activity.adapter = MomentPreviewAdapter(activity, activity.pages)
        activity.recyclerView.adapter = activity.adapter
        if (activity.pageData == null) activity.uploadPhotosForPreview() else activity.progressBar.fadeOut(300, true)
    }
}

/** loadphoto/uploadPhotosForMomentPreview: the server's name for each photo, in "page_data". */
class PhotosUploadedCallback(private val activity: MomentPreviewActivity) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        if (activity.isFinishing) return
        activity.progressBar.fadeOut(300, true)
        activity.pageData = response.data?.optJSONArray("page_data") ?: return activity.toast(R.string.something_went_wrong).let { }
    }
}

/** loadphoto/createmomentpreview: the Moment is made; the screen closes. */
class MomentPreviewCreatedCallback(private val activity: MomentPreviewActivity) : suspend (ApiResponse<out JSONObject>) -> Unit {
    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        if (activity.isFinishing) return
        if (response.data?.has("id") != true) return activity.toast(R.string.something_went_wrong).let { }
        activity.toast("Your Moment is ready!")
        activity.finish()
    }
}
