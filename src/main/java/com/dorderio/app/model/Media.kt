package com.dorderio.app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONObject

/**
 * A picked or uploaded image or video: where it is (local file, online URL, brand kit asset), its
 * size and the licence data of a stock item it came from.
 */
class Media(@SerializedName("type") var type: Int) : Licenseable, Serializable {
    @SerializedName("url")
    var url: String? = null

    @SerializedName("thumb_url")
    var thumbUrl: String? = null

    @SerializedName("file_url")
    var fileUrl: String? = null

    @SerializedName("media_id")
    var mediaId: String? = null

    @SerializedName("asset_id")
    var assetId: String? = null

    @SerializedName("size")
    var size: Size? = null

    @SerializedName("confirmed_extension")
    var confirmedExtension: String? = null

    @SerializedName("svg")
    var svgString: String? = null

    @SerializedName("paid")
    override var paid: Boolean = false

    @SerializedName("included_in_subscription")
    override var includedInSubscription: Boolean = false

    @SerializedName("purchase_json")
    override var purchaseJson: String? = null

    @SerializedName("license_id")
    override var licenseId: String? = null

    override var willReplaceSvgId: String? = null

    var backgroundRemoved: Boolean = false

    var justCreated: Boolean = false

    /** The brand kit item this media was made from. */
    @Transient
    var asset: BrandKitItem? = null

    /** The sizes the server keeps of the file ("thumb", "mobile", "tab", …). */
    @SerializedName("versions")
    var versions: MutableList<Version>? = null

    /** A stock item's source ("sstk", ...), licence model ("free", "oneoff", "subscription") and collection. */
    var provider: String? = null
    var model: String? = null
    var collection: String? = null
    var description: String? = null
    var contentType: String? = null
    var priceCode: String? = null

    /** An online photo's sizes as its platform gives them (JSON: "small", "big", ... each with url, width, height) and its date. */
    var platformPhotoSizes: String? = null

    /** Picked in the Moments photo picker. */
    @JvmField var selected: Boolean = false

    /** The photo's size in the Moment layout chosen for it. */
    @JvmField var layoutSize: String? = null

    /** Degrees the photo is turned by (a camera shot's EXIF orientation). */
    @JvmField var orientation: Int = 0

    val isLocal: Boolean get() = type == TYPE_LOCAL
    var epochDate: Long = 0

    /** The marketplace's purchase data of a stock item, kept as [purchaseJson]. */
    var purchaseData: JSONObject?
        get() = purchaseJson?.let { JSONObject(it) }
        set(value) {
            purchaseJson = value?.toString()
        }

    /** One stored size of a file: its kind, URL and pixel size. */
    class Version(
        @SerializedName("type") var type: String? = null,
        @SerializedName("url") var url: String? = null,
        @SerializedName("size") var size: Size? = null
    ) : Serializable {
        constructor(type: String, url: String, width: Float, height: Float) : this(type, url, Size(width, height))

        val width: Float get() = size?.width ?: 0f
        val height: Float get() = size?.height ?: 0f
    }

    /** The smallest version that fills a grid cell (300 px, 600 px on a tablet), else the largest. */
    fun getBestThumbVersion(isTablet: Boolean): Version? {
        val minSize = if (isTablet) 600f else 300f
        return versions?.firstOrNull { maxOf(it.width, it.height) >= minSize } ?: versions?.lastOrNull()
    }

    /** The smallest version at least [size] px on its longer side; without one, null if [strict], else the largest. */
    fun getBestThumbVersion(size: Int, strict: Boolean): Version? {
        val sorted = versions.orEmpty().sortedBy { maxOf(it.width, it.height) }
        return sorted.firstOrNull { maxOf(it.width, it.height) >= size } ?: if (strict) null else sorted.lastOrNull()
    }

    fun isOnlinePhoto(): Boolean = type == typeOnlineUrl

    /** Local files and online images not held by the app's backend get uploaded before use. */
    val isUploadable: Boolean
        get() = type == TYPE_LOCAL || type == typeInstagram

    fun copyLicenseDataFrom(other: Licenseable) {
        licenseId = other.licenseId
        paid = other.paid
        includedInSubscription = other.includedInSubscription
        purchaseJson = other.purchaseJson
        if (other is Media && mediaId == null) mediaId = other.mediaId
    }

    companion object {
        private const val serialVersionUID = 1L

        const val TYPE_LOCAL = 0
        const val typeAsset = 2
        const val typeInstagram = 4
        const val typeOnlineUrl = 5

        /**
         * A photo as the Graph API lists it ({id, picture, images: [{source, width, height}]}): an
         * online image of its largest size, the picture its thumbnail, every size a version.
         */
        fun photoFromFacebookMedia(json: JSONObject): Media = Media(typeOnlineUrl).apply {
            mediaId = json.optString("id")
            val images = json.optJSONArray("images")
            versions = (0 until (images?.length() ?: 0)).map { images!!.getJSONObject(it) }
                .map { Version("facebook", it.getString("source"), it.optDouble("width").toFloat(), it.optDouble("height").toFloat()) }
                .sortedBy { maxOf(it.width, it.height) }.toMutableList()
            val largest = versions?.lastOrNull()
            url = largest?.url ?: json.optString("picture")
            thumbUrl = json.optString("picture").ifEmpty { null } ?: url
            size = largest?.size
        }
    }
}
