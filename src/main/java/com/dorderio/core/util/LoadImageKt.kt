package com.dorderio.core.util

import com.squareup.picasso.RequestCreator

/** A Picasso request for the image at [url]; with no url the target gets only its placeholder. */
fun loadImage(url: String?): RequestCreator = picasso.load(url)
