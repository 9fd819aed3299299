package com.dorderio.core.util

import com.squareup.picasso.RequestCreator

/** Has [requestCreator] resize the image to [width] × [height] px. */
fun resize(requestCreator: RequestCreator, width: Float, height: Float): RequestCreator =
    requestCreator.resize(width.toInt(), height.toInt())
