/*
 * Binds one project's thumbnail against the given RecyclerView, with the holder's fragment as
 * receiver and nothing done when it is null. A project with pages loads its first page via
 * loadThumbUrl, styled by contentPhotoOrTextIconImage plus a 2 dp CornerTransformation; a project
 * without pages shows a 300x150 default drawable. onLaidOut then runs in both cases.
 */
package com.dorderio.app.activity.adapter

import android.support.v7.widget.RecyclerView

import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.Size
import com.dorderio.app.utils.CornerTransformation
import com.dorderio.app.utils.contentPhotoOrTextIconImage
import com.dorderio.app.utils.createDefaultDrawableFromImageUrl
import com.dorderio.core.base.dpToPx
import com.dorderio.core.util.loadThumbUrl
import com.dorderio.core.util.picasso

class ProjectViewHolderBind2(private val holder: ProjectViewHolder, private val item: ProjectItem) : (RecyclerView) -> Unit {
    override fun invoke(view: RecyclerView) {
        holder.fragment?.run {
            if (item.pages.isNotEmpty()) {
                toolbarActivity?.loadThumbUrl(
                    item,
                    imageView = holder.image,
                    thumbnailConfig = holder.thumbnailConfig,
                    styleImage = {
                        it.contentPhotoOrTextIconImage(item.pages.first(), this, view, 12.dpToPx)
                        it.transform(CornerTransformation(2.dpToPx))
                    }
                )
            } else {
                // Cancels any pending Picasso load into this image so a late result cannot replace
                // the default drawable.
                activity?.picasso?.cancelRequest(holder.image)
                holder.image.setImageDrawable(createDefaultDrawableFromImageUrl(view.context, Size(300, 150)))
            }

            holder.onLaidOut(item, true, useGenericPreviewImage = noGenericPreviewImage)
        }
    }
}
