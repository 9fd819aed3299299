package com.dorderio.app.model

import android.util.SizeF

/** The size of a page as the on-device render draws it, in the page's [unit]. */
class PageRenderData(val size: SizeF, val unit: String)
