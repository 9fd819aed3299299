/*
 * Lists the apps that answer a GET_CONTENT intent for the picking flow's mime type, read from the
 * package manager rather than the network. A tap starts that app's activity with the same intent
 * under request 5003. A successful result is copied through ImageProvider, and the copy is passed
 * to the media picker's pick as local media.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.MediaPicker.Companion.pick
import com.dorderio.app.model.Media
import com.dorderio.core.base.Page
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.intentUri
import com.dorderio.core.util.launchSafely
import com.dorderio.pdf.R

/**
 * The picker's "More" page: the other apps that can hand over media of the picker's kind. The
 * chosen app's pick is copied into the app's files and handed back like a pick from the gallery.
 */
class MediaSourcePicker : RecyclerScreenFragment<ResolveInfo>() {
    override val screen: Page
        get() = Screen.MEDIA_SOURCE_PICKER

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    override val spanCount: Int
        get() = 3

    private val mimeType: String
        get() = when (arguments?.getString("argMediaPickingFlow")) {
            "AUDIO" -> "audio/*"
            "VIDEO", "LIBRARY_VIDEO", "EDITOR_VIDEO" -> "video/*"
            else -> "image/*"
        }

    private fun contentIntent() = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType)

    /**
     * Built from the package manager with flags 0, so the list needs no network fetch.
     */
    override fun getCache(): List<ResolveInfo> =
        requireContext().packageManager.queryIntentActivities(contentIntent(), 0)

    override fun getItemLayoutId(viewType: Int) = R.layout.item_option_grid

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ResolveInfo> = object : ItemViewHolder(v) {
        override fun bind(position: Int, item: ResolveInfo) {
            val pm = itemView.context.packageManager
            v.findViewById<ImageView>(R.id.ivIcon).setImageDrawable(item.loadIcon(pm))
            v.findViewById<TextView>(R.id.tvTitle).text = item.loadLabel(pm)
        }
    }

    override fun onItemClick(v: View, position: Int) {
        // A tap outside the list, or on an entry without activityInfo, does nothing.
        val app = items.getOrNull(position)?.activityInfo ?: return
        @Suppress("DEPRECATION")
        startActivityForResult(contentIntent().setClassName(app.packageName, app.name), 5003)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)

        val uri = data?.intentUri()
        // Other requests, a cancelled pick and a result without a uri are ignored.
        if (requestCode != 5003 || resultCode != Activity.RESULT_OK || uri == null) return

        lifecycleScope.launchSafely {
            // A null copy drops the pick; fileUrl points at the copy, while url keeps the source
            // uri.
            ImageProvider.fromUri(uri, requireContext())?.let { copy ->
                pick(Media(Media.TYPE_LOCAL).apply {
                    fileUrl = copy.file.path
                    url = uri.toString()
                })
            }
        }
    }
}
