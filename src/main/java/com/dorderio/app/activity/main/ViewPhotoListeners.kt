package com.dorderio.app.activity.main

import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.dorderio.app.utilities.replaceSizeInUrl
import com.dorderio.core.util.logException
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.squareup.picasso.Callback

/** Photo helpers of the contact and photo screens. */
object ContactPhotoHelper {
    /** [url] with its size segment set to [versionPath] (e.g. "/tab/"); a URL with none stays as it is. */
    @JvmStatic
    fun applyVersionPath(url: String?, versionPath: String): String? = url?.let { it.replaceSizeInUrl(versionPath) ?: it }

    /** The friendship states the profile screen last showed, by user id. */
    private val states = java.util.concurrent.ConcurrentHashMap<String, Int>()

    @JvmStatic
    fun rememberState(userId: String, state: Int) { states[userId] = state }

    /** The state last shown on [identifier]'s profile, else [state] (a row of no user keeps its own). */
    @JvmStatic
    fun getPhotoState(identifier: String?, state: Int): Int = identifier?.let { states[it] } ?: state
}

/** The photo's load: a failed one tells the user and closes the screen. */
class PhotoLoadCallback(private val activity: ViewPhotoActivity, private val image: ImageView) : Callback {
    override fun onSuccess() {
        image.visibility = View.VISIBLE
    }

    override fun onError(e: Exception) {
        logException(5, e)
        toast(activity, R.string.failed_to_load_image)
        activity.finish()
    }
}

/** Close: back to the screen the photo was opened from. */
class ViewPhotoCloseClickListener(private val activity: ViewPhotoActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.finish()
}

/** Save: the photo shown goes into the device's pictures. */
class SaveClickListener(private val activity: ViewPhotoActivity, private val image: ImageView) : View.OnClickListener {
    override fun onClick(v: View?) {
        val bitmap = (image.drawable as? BitmapDrawable)?.bitmap
        val saved = bitmap != null && MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, ViewPhotoActivity.getProject(activity).title, null) != null
        toast(activity, if (saved) R.string.saved else R.string.failed_to_save_image)
    }
}
