package com.dorderio.app.activity.adapter

import com.squareup.picasso.RequestCreator

import com.dorderio.app.utils.CornerTransformation
import com.dorderio.core.base.dpToPx

/**
 * Scales to the target view's size, center-crops, then rounds the corners by 2dp converted to
 * pixels.
 */
val ProjectViewHolderBind1: RequestCreator.() -> Unit = { fit().centerCrop().transform(CornerTransformation(2.dpToPx)) }
