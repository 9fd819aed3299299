package com.dorderio.core.base

import com.squareup.picasso.RequestCreator

/** The largest side of a bitmap the app loads. */
const val MAX_IMAGE_SIDE = 2048

/** Scales the image down, keeping its ratio, to at most [MAX_IMAGE_SIDE] a side. */
fun RequestCreator.limitSize(): RequestCreator = resize(MAX_IMAGE_SIDE, MAX_IMAGE_SIDE).centerInside().onlyScaleDown()
