/*
 * Styles a Picasso request: fit the target view, center-crop, then apply BitmapTransform sized 2
 * dp.
 */
package com.dorderio.app.activity.adapter

import com.squareup.picasso.RequestCreator

import com.dorderio.app.utilities.BitmapTransform
import com.dorderio.core.base.dpToPx

val projectThumbnailStyle: RequestCreator.() -> Unit = { fit().centerCrop().transform(BitmapTransform(2.dpToPx)) }
