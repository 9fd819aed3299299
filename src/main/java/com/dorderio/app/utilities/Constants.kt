package com.dorderio.app.utilities

import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Size

/** The app's fixed names and addresses. The pages live on the environment's server. */
object Constants {
    /** The font families listed first in the font pickers, in this order: the app's own text font. */
    val featuredFonts: List<com.dorderio.app.model.FontFamily> = listOf(com.dorderio.app.model.FontFamily("Nunito"))

    /** Font resources shipped with the app, by family and style; the app ships none, so every font is fetched. */
    val bundledFonts: Map<String, Map<String, Int>> = emptyMap()

    /** The preset sizes of the file types that have them, the first one the default. */
    val sizesByExtension: Map<String, List<Size>> = mapOf(
        "mp4" to listOf(Size(1920, 1080), Size(1080, 1920), Size(1080, 1080)),
        "gif" to listOf(Size(480, 480), Size(800, 600))
    )

    /** The maker's name, shown where support or its servers are named. */
    const val companyName = "Dorderio"

    /** Whom "Contact %s" buttons name, and the address they write to. */
    const val supportContact = "Dorderio Support"
    const val supportEmail = "support@dorderio.example"

    /** How often the app's config is fetched again in the background, and how soon after a failure. */
    val configRefreshInterval = java.util.concurrent.TimeUnit.HOURS.toMillis(1)
    val configRetryInterval = java.util.concurrent.TimeUnit.MINUTES.toMillis(1)

    /** The credits in each pack when the config names no other amount. */
    const val defaultSmallCreditPackAmount = 10
    const val defaultMediumCreditPackAmount = 50
    const val defaultLargeCreditPackAmount = 100

    /** The most members a workspace's plan bought in the app covers; bigger teams go through billing help. */
    fun limit() = 5

    /** The team members the business plan lets a workspace invite. */
    fun teamMembersLimit() = limit()

    /** The custom marketing materials the business plan includes. */
    fun customMarketingMaterialsCount() = 10

    /** The store's business plans: monthly and yearly. */
    fun businessSkus() = listOf("com.dorderio.business.monthly.2", "com.dorderio.business.yearly.2")

    val helpUrl: String
        get() = AppEnvironment.baseUrl + "help/"

    val termsUrl: String
        get() = AppEnvironment.baseUrl + "legal/terms/"

    /** Bucket URL formats by bucket ident; the bucket name fills the %s. */
    val bucketUrlFormats: Map<String, String>
        get() = mapOf(AppEnvironment.defaultBucketIdent to AppEnvironment.baseUrl + "storage/%s")

    /** Where the thumbnails of a design's page versions lie, by design type; the host fills the %s. */
    val urlFormatByType: Map<String, String> = emptyMap<String, String>().withDefault { "%sthumbs/" }

    /** The extension a video project takes from the file it is made of; blank projects take the first. */
    val extensionsByType: Map<String, String> = linkedMapOf("mp4" to "mp4", "mov" to "mp4", "gif" to "gif")

    /** The MIME types of the file extensions the app uploads. */
    val mimeTypes: Map<String, String> = mapOf(
        "pdf" to "application/pdf", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png",
        "gif" to "image/gif", "webp" to "image/webp", "svg" to "image/svg+xml", "mp4" to "video/mp4",
        "mov" to "video/quicktime", "mp3" to "audio/mpeg", "zip" to "application/zip", "html" to "text/html",
        "txt" to "text/plain", "json" to "application/json", "ttf" to "font/ttf", "otf" to "font/otf",
        "doc" to "application/msword", "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "ppt" to "application/vnd.ms-powerpoint", "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "ai" to "application/postscript"
    )

    val privacyUrl: String
        get() = AppEnvironment.baseUrl + "legal/privacy/"

    /** The store's subscription products, premium and business. */
    fun subscriptionSkus(): List<String> = listOf(
        "com.dorderio.pro.monthly.3", "com.dorderio.pro.weekly.2",
        "com.dorderio.business.monthly.2", "com.dorderio.business.yearly.2"
    )

    /** The order languages are listed in, by the first two letters of their code. */
    val codeOrder = listOf("en", "de", "fr", "es", "it", "pt", "nl")

    /** The languages the web app supports until the server names them. */
    val defaultSupportedLanguages = setOf("en_us")

    /** The longest video (milliseconds) the brand kit takes from the device; below 1 there is no limit. */
    const val MAX_VIDEO_LENGTH_MS = 60_000L

    /** What follows a workspace's domain in its address ("acme" is acme.app.example). */
    const val workspaceDomainSuffix = ".app.example"
    /** The extensions a video project is assembled into (see [extensionsByType]). */
    val VIDEO_EXTENSIONS: Map<String, String> get() = extensionsByType
    /** What the app's tips call the things a user makes. */
    const val tagNouns = "designs"

    /** The hosts previews are served from, by name: a failed preview from one of them is asked for again. */
    val previewHosts: Map<String, String>
        get() = mapOf("app" to (android.net.Uri.parse(AppEnvironment.baseUrl).host ?: AppEnvironment.baseUrl))
    /** How long (milliseconds) the editor's supported list is used before it is fetched again. */
    const val SUPPORTED_LIST_UPDATE_INTERVAL = 24 * 60 * 60 * 1000L

    /** The screens that lead to the app's settings, in order. */
    fun settingsScreens(): Array<Class<out android.app.Activity>> = arrayOf(com.dorderio.app.activity.main.SettingsActivity::class.java)
}

/** Whom the "Contact %s" buttons name. */
fun contactAddress(): String = Constants.supportContact
