package com.dorderio.app.model

/** A placeholder of a template and the value the user gives it. */
class TemplatePlaceholder(val details: PlaceholderDetails) {
    var value: String? = null

    /** The uploaded image filling this placeholder, its thumbnail, and the local file while it uploads. */
    var url: String? = null
    var thumbUrl: String? = null
    var localPath: String? = null

    /** The stock media chosen for this placeholder; it is licensed before the automation is submitted. */
    var stockMedia: MediaItem? = null

    fun media(): MediaItem? = stockMedia

    fun clearUpload() {
        url = null
        thumbUrl = null
        localPath = null
    }

    fun clear() {
        clearUpload()
        value = null
    }
}
