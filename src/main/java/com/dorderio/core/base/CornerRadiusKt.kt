package com.dorderio.core.base

import androidx.fragment.app.Fragment
import com.dorderio.app.utilities.BitmapTransform
import com.squareup.picasso.RequestCreator

/** Rounds the corners of the image [owner] loads by [radius] px. */
fun RequestCreator.applyCornerRadius(owner: Fragment, radius: Int): RequestCreator = transform(BitmapTransform(radius))
