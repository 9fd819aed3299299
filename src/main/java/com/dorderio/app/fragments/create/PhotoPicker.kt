package com.dorderio.app.fragments.create

import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.model.Photo
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.MediaPermissions
import com.dorderio.core.util.isMissingPermission
import com.dorderio.core.util.loadInto
import com.pixplicity.sharp.SharpDrawable
import com.squareup.picasso.RequestCreator
import com.dorderio.pdf.R
import java.io.File

/**
 * The device's photos (Screen.PHOTO_PICKER) in a staggered grid: each row reserves its height from the
 * photo's known size and SVG files are drawn through Sharp (BindPhoto, LoadSvg, SetSvgImage); a tap
 * picks or unpicks a photo.
 */
class PhotoPicker : RecyclerScreenFragment<Photo>() {
    override val screen = Screen.PHOTO_PICKER
    override val useStaggeredGrid: Boolean get() = true
    override val spanCount: Int get() = 2
    override fun getItemLayoutId(viewType: Int) = R.layout.item_photo

    /** Lists the images of the device's media store, newest first, with their sizes. */
    override fun refreshFromNetwork() {
        val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT)
        val cursor = if (isMissingPermission(MediaPermissions.Storage.readImages)) null else requireContext().contentResolver
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC")
        setItems(cursor?.use { c ->
            generateSequence { if (c.moveToNext()) Photo(Photo.TYPE_LOCAL) else null }.map {
                it.apply {
                    fileUrl = c.getString(0)
                    url = fileUrl
                    size = Size(c.getInt(1), c.getInt(2))
                    confirmedExtension = File(fileUrl).extension.lowercase()
                }
            }.toList()
        } ?: emptyList())
        stopRefreshing()
    }

    override fun onItemClick(v: View, position: Int) {
        items[position].selected = !items[position].selected
        notifyItemChanged(position)
    }

    /** Loads [url] into [view], showing [progressBar] meanwhile; [onResult] is told whether it loaded. */
    fun loadImage(url: String, view: ImageView, progressBar: View, modification: (RequestCreator) -> Unit, onResult: (Boolean) -> Unit) {
        progressBar.visibility = View.VISIBLE
        com.dorderio.core.util.loadImage(url).also(modification).loadInto(view, this) { _, success ->
            progressBar.visibility = View.GONE
            onResult(success)
        }
    }

    /** An SVG picture is drawn in software (bitmaps use a hardware layer). */
    fun updateImageView(view: ImageView) = SharpDrawable.prepareView(view)

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<Photo> = ViewHolder(v)

    inner class ViewHolder(v: View) : ScreenViewHolder(v) {
        val picker: PhotoPicker get() = this@PhotoPicker
        val ivImage: ImageView = v.findViewById(R.id.ivImage)
        val progressBar: View = v.findViewById(R.id.progressBar)
        private val ivCheck: View = v.findViewById(R.id.ivCheck)

        override fun bind(position: Int, item: Photo) {
            BindPhoto(this, item, position)(recyclerView)
            ivCheck.visibility = if (item.selected) View.VISIBLE else View.GONE
        }
    }
}
