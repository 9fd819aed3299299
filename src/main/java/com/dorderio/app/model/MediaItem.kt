package com.dorderio.app.model

import android.graphics.Bitmap
import com.dorderio.core.base.gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * A stock image, illustration or vector from the marketplace search, in the sizes (versions) it is
 * served in, with the licence data of a paid item.
 */
open class MediaItem : Licenseable {
    @SerializedName("id")
    var mediaId: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("thumb_url")
    var thumbUrl: String? = null

    @SerializedName("label")
    var label: String? = null

    @SerializedName("text")
    var text: String? = null

    @SerializedName("content_type")
    var contentType: String? = null

    @SerializedName("versions")
    var versions: MutableList<MediaVersion> = mutableListOf()

    @SerializedName("license_id")
    override var licenseId: String? = null

    @SerializedName("paid")
    override var paid: Boolean = false

    @SerializedName("included_in_subscription")
    override var includedInSubscription: Boolean = false

    @SerializedName("purchase")
    override var purchaseJson: String? = null

    /** The credits a paid item costs when it is paid with credits rather than licensed. */
    @SerializedName("required_credits")
    var requiredCredits: Int = 0

    /** The price of the item's licence, in the store's currency. */
    @SerializedName("price")
    var price: Double = 0.0

    /** The licence model the item is sold under ("free", "paid", ...). */
    @SerializedName("model")
    var model: String? = null

    /** The item comes with a business plan rather than being sold on its own. */
    @SerializedName("business_upsell")
    var businessUpsell: Boolean = false

    @Transient
    override var willReplaceSvgId: String? = null

    /** The purchase as JSON, for a licence request. */
    val joPurchase: JSONObject?
        get() = purchaseJson?.let { JSONObject(it) }

    /** Size of the thumbnail version, if the item has versions. */
    val thumbSize: Size?
        get() = getBestThumbVersion()?.size

    /** The largest version. */
    fun getBestLargeVersion(): MediaVersion? = versions.maxByOrNull { it.width.toLong() * it.height }

    /**
     * The smallest version at least minSize wide (a Size or a width in pixels), else the largest
     * one; without minSize, the smallest version.
     */
    fun getBestThumbVersion(minSize: Any? = null, strict: Boolean = false): MediaVersion? {
        val width = when (minSize) {
            is Size -> minSize.width.toInt()
            is Number -> minSize.toInt()
            else -> 0
        }
        val sorted = versions.sortedBy { it.width }
        return sorted.firstOrNull { it.width >= width } ?: if (strict) null else sorted.lastOrNull()
    }

    fun toJson(): String = gson.toJson(this)

    class MediaVersion() {
        /** The version [key] (thumb, preview, original, ...) at [url], [width] × [height]. */
        constructor(key: String, url: String, width: Float, height: Float) : this() {
            this.url = url
            this.width = width.toInt()
            this.height = height.toInt()
        }

        @SerializedName("url")
        var url: String? = null

        @SerializedName("width")
        var width: Int = 0

        @SerializedName("height")
        var height: Int = 0

        val size: Size
            get() = Size(width, height)

        /** A version's scores are its sides; MaxScoreComparator ranks versions by the longer one. */
        fun primaryScore() = width

        fun secondaryScore() = height

        companion object {
            /** The bitmap's size scaled to fit within bounds. */
            fun fittedSize(bitmap: Bitmap, bounds: Size, item: MediaItem?): Size = Size(bitmap.width, bitmap.height).fitIn(bounds)

            /** A paid item's preview is shown at its largest version's ratio, fitted to the screen. */
            fun scaledSize(bitmap: Bitmap, screenSize: Size, item: MediaItem): Size =
                (item.getBestLargeVersion()?.size?.takeIf { it.width > 0f && it.height > 0f } ?: Size(bitmap.width, bitmap.height))
                    .fitIn(screenSize)

            fun paidSize(bitmap: Bitmap, screenSize: Size, item: MediaItem): Size = scaledSize(bitmap, screenSize, item)

            /** The bitmap's size fitted to bounds; a cropping scale mode fills the bounds instead. */
            fun fitSize(bitmap: Bitmap, bounds: Size, scaleMode: Any?): Size {
                val fitted = Size(bitmap.width, bitmap.height).fitIn(bounds)
                if (scaleMode?.toString()?.contains("CROP") != true || fitted.width <= 0f || fitted.height <= 0f)
                    return fitted
                val scale = maxOf(bounds.width / fitted.width, bounds.height / fitted.height)
                return Size(fitted.width * scale, fitted.height * scale)
            }
        }
    }
}
