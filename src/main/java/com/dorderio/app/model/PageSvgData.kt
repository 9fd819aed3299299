package com.dorderio.app.model

import android.util.SizeF
import com.google.gson.annotations.SerializedName

/**
 * A page's SVG as prepared for the on-device render (handed on as the download intent's
 * "svg_data_for_page", by page id): how many of its images the page script waits for, and the
 * size it is drawn at when that differs from the page's own.
 */
class PageSvgData(
    @SerializedName("timeout")
    val timeout: Int = 0,
    @SerializedName("width")
    val width: Double? = null,
    @SerializedName("height")
    val height: Double? = null
) {
    /** The size and unit [page] is rendered at. */
    fun forPage(page: ProjectPage): PageRenderData =
        PageRenderData(SizeF((width ?: page.width).toFloat(), (height ?: page.height).toFloat()), page.unit)
}
