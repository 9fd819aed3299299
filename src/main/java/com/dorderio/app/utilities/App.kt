package com.dorderio.app.utilities

import android.content.Context
import androidx.fragment.app.Fragment
import com.dorderio.app.BuildConfig
import com.dorderio.core.util.pathSegment
import com.google.firebase.remoteconfig.remoteConfig

/**
 * The apps this one knows by package: the maker's own apps (opened or promoted, and whose
 * installation unlocks shared assets) and the social apps it shares to.
 */
enum class App(val packageName: String, val title: String) {
    THIS(BuildConfig.APPLICATION_ID, "PDF"),
    DORDERIO("com.dorderio", "Dorderio"),
    DORDERIO_PRO("com.dorderio.pro", "Dorderio Pro"),
    PDF_EDITOR("com.dorderio.pdf", "PDF Editor"),
    WE_BRAND("com.dorderio.webrand", "WeBrand"),
    COMMUNICATOR_AI("com.dorderio.communicator", "Communicator AI"),
    IMAGE_AI("com.dorderio.imageai", "Image AI"),
    WATT("com.dorderio.watt", "Book Cover Maker"),
    WATTPAD("wp.wattpad", "Wattpad"),
    WATTPAD_BETA("wp.wattpad.beta", "Wattpad Beta"),
    FACEBOOK("com.facebook.katana", "Facebook"),
    FACEBOOK_LITE("com.facebook.lite", "Facebook Lite"),
    INSTAGRAM("com.instagram.android", "Instagram"),
    PINTEREST("com.pinterest", "Pinterest"),
    LINKEDIN("com.linkedin.android", "LinkedIn"),
    TWITTER("com.twitter.android", "X"),
    TUMBLR("com.tumblr", "Tumblr"),
    SNAPCHAT("com.snapchat.android", "Snapchat"),
    YOUTUBE("com.google.android.youtube", "YouTube"),
    GOOGLE_PLUS("com.google.android.apps.plus", "Google+"),
    FILES("com.google.android.documentsui", "Files"),
    GOOGLE_PHOTOS("com.google.android.apps.photos", "Google Photos"),
    GOOGLE_DRIVE("com.google.android.apps.docs", "Google Drive");

    fun isInstalled(context: Context) = isPackageInstalled(packageName, context)

    /** The app's package name (as the store knows it). */
    fun packageName() = packageName

    /** This app always has access to itself; another one only when it is installed. */
    fun hasAccess(context: Context) = this == THIS || packageName == BuildConfig.APPLICATION_ID || isInstalled(context)

    fun isInstalled(fragment: Fragment) = isInstalled(fragment.requireContext())

    fun hasAccess(fragment: Fragment) = hasAccess(fragment.requireContext())

    /** Whether this app is on the device, asked from a screen. */
    fun isAvailable(fragment: Fragment) = hasAccess(fragment.requireContext())

    /** A social app that takes one picture: a design is sent to it without asking for a format. */
    val skipsFormatDialog: Boolean
        get() = this in setOf(FACEBOOK, FACEBOOK_LITE, INSTAGRAM, PINTEREST, TWITTER, TUMBLR, SNAPCHAT, LINKEDIN, WATTPAD, WATTPAD_BETA)

    /** Book covers go to Wattpad losslessly, as PNG. */
    val prefersPng: Boolean
        get() = this == WATTPAD || this == WATTPAD_BETA

    /** A network the scheduler posts to. */
    val isSchedulable: Boolean
        get() = this in setOf(FACEBOOK, INSTAGRAM, PINTEREST, LINKEDIN, TWITTER)

    /** A network whose posts can go to company pages. */
    val hasPages: Boolean
        get() = this == FACEBOOK || this == LINKEDIN

    /** A network whose posts go to an account signed in to; the others get a reminder to post. */
    val hasProfiles: Boolean
        get() = this in setOf(FACEBOOK, PINTEREST, LINKEDIN, TWITTER)

    /** The state sent with this network's sign-in request; its redirect must bring it back unchanged. */
    val oAuth2State: String?
        get() = getUserPreferences().getString("prefsKeyOAuth2State_$pathSegment", null)

    /** The network's icon on the scheduler's rows. */
    val iconRes: Int
        get() = com.dorderio.pdf.R.drawable.ic_social_network

    /** The network's colour on the scheduler's rows. */
    val colorRes: Int
        get() = when (this) {
            FACEBOOK -> com.dorderio.pdf.R.color.schedule_facebook
            INSTAGRAM -> com.dorderio.pdf.R.color.schedule_instagram
            PINTEREST -> com.dorderio.pdf.R.color.schedule_pinterest
            LINKEDIN -> com.dorderio.pdf.R.color.schedule_linkedin
            else -> com.dorderio.pdf.R.color.schedule_other
        }

    /** One of the maker's own apps, not a social app it shares to. */
    val ownApp: Boolean
        get() = packageName.startsWith("com.dorderio")

    /** An own app whose features the Pro plan includes. */
    val includedInPro: Boolean
        get() = this == WE_BRAND || this == COMMUNICATOR_AI || this == IMAGE_AI

    /** The identifier a store listing of this app is opened with. */
    fun releaseIdentifier() = packageName

    companion object {
        /** The values a help page's address is filled with: this app's id. */
        @JvmStatic
        fun formatArgs(): Array<Any?> = arrayOf(APP_ID)

        @JvmStatic
        fun isPackageInstalled(packageName: String, context: Context) =
            com.dorderio.app.utilities.isPackageInstalled(context, packageName)
    }
}

/** The single-purpose editions of the design app, named by the flavour after the app id. */
enum class MicroApp {
    CERT, FEED, LOGO, WATT;

    /** Whether this micro app's own offer is switched on (remote setting "micro_app_<name>_enabled"). */
    val isEnabled: Boolean
        get() = com.google.firebase.Firebase.remoteConfig.getBoolean("micro_app_${name.lowercase()}_enabled")

    val isDisabled: Boolean
        get() = !isEnabled

    /** The format categories of this micro app's own offer (remote setting "micro_app_<name>_category_ids", comma separated). */
    val categoryIds: List<String>
        get() = com.google.firebase.Firebase.remoteConfig.getString("micro_app_${name.lowercase()}_category_ids")
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /** Micro apps with animated formats: the social feed app. */
    val supportsAnimation: Boolean
        get() = this == FEED
}

/** This build's flavour: the app id ("pdf") followed by its edition ("Free"). */
const val FLAVOR = BuildConfig.FLAVOR

/** The background remover builds use their whole flavour as app id. */
val isBackgroundRemover: Boolean
    get() = FLAVOR.startsWith("backgroundRemover")

// Everything from the first capital letter on is stripped
val APP_ID = if (isBackgroundRemover) FLAVOR else FLAVOR.replace(Regex("[A-Z].*"), "")

/** The micro app this build is, or null: the flavour after the app id names a MicroApp constant. */
val microApp: MicroApp?
    get() = FLAVOR.substring(APP_ID.length).let { edition ->
        MicroApp.values().firstOrNull { it.name.equals(edition, ignoreCase = true) }
    }

@JvmName("microAppOf")
fun getMicroApp() = microApp

val isMicroApp: Boolean
    get() = microApp != null

/** The PDF app: the app id of this build is "pdf". */
val isPdfEditor: Boolean
    get() = APP_ID == "pdf"

/** Stock media from Shutterstock is offered: the remote config has its "shutterstock" object. */
fun hasShutterstock() = com.dorderio.app.Dorderio.remoteConfig()?.optJSONObject("shutterstock") != null

/** The PDF annotator (the bundled PDF SDK) ships with the PDF app only. */
val hasAnnotator: Boolean
    get() = isPdfEditor

/** The full design app, neither a micro app nor one of the single-purpose apps. */
val isDorderio: Boolean
    get() = !isMicroApp && APP_ID == "dorderio"

/** The PDF app opens on its tools, not on design creation: its main screen has no create tab. */
fun hidesCreateTab() = isPdfEditor

/** The video editor app. */
val isVideoEditor: Boolean
    get() = APP_ID == "video"

/** Editing a PDF as a design: in the PDF app and in the full design app. */
fun hasPdfEditor() = isPdfEditor || isDorderio

/** Converting files to PDF, and splitting and merging PDFs: where the PDF editor is. */
fun hasConverter() = hasPdfEditor()

/** Editing videos: in the video editor app and in the full design app. */
fun hasVideoEditor() = isVideoEditor || isDorderio

/** Removing image backgrounds: in the background remover app and in the full design app. */
fun hasBackgroundRemover() = isBackgroundRemover || isDorderio

/** Generating images with AI: in the full design app. */
val hasAiImage: Boolean
    get() = isDorderio

/** Writing texts with AI: in the full design app and in the PDF app. */
val hasAiWrite: Boolean
    get() = isDorderio || isPdfEditor

/** Animated designs: in the full design app and in the video editor app. */
val hasAnimation: Boolean
    get() = isDorderio || isVideoEditor

/** The stock image marketplace: in the full design app. */
val hasMarketplace: Boolean
    get() = isDorderio

/** Custom formats are offered (as a trial) to users without a paid plan, outside the PDF app. */
val offerCustomFormats: Boolean
    get() = !isPdfEditor && !isPremium()

/** The maker's Fluer app is promoted where the remote setting "promote_fluer" turns it on. */
val promoteFluer: Boolean
    get() = com.google.firebase.Firebase.remoteConfig.getBoolean("promote_fluer")
