package com.dorderio.app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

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

    /** The sizes the server keeps of the file ("thumb", "mobile", "tab", …). */
    @SerializedName("versions")
    var versions: MutableList<Version>? = null

    /** One stored size of a file: its kind, URL and pixel size. */
    class Version(
        @SerializedName("type") var type: String? = null,
        @SerializedName("url") var url: String? = null,
        @SerializedName("size") var size: Size? = null
    ) : Serializable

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
    }
}
