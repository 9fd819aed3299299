package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dorderio.app.network.FileUploadService
import com.dorderio.core.util.startServiceCompat

/** The family and variant of an uploaded font file, from its name. */
fun fontFamilyAndVariant(path: String): Pair<String, String> = path.toFontFamilyAndVariant()

/** The user works in a company's workspace. */
fun hasCompany(): Boolean = isCompanyFlow

/** The variant name ("700italic") of a style or variant ("Bold Italic"). */
fun normalizeVariant(variant: String, numericRegular: Boolean): String = variant.toVariantName(numericRegular)

/** The style shown for a variant: "700italic" gives "Bold Italic". */
fun variantDisplayName(variant: String): String = variant.variantToStyle()

/** The file name at the end of [url]. */
fun toFileName(url: String): String = url.substringBefore('?').substringAfterLast('/')

/** Asks the system for a font file; the pick comes back to [activity] under request 9004. */
fun pickFontFile(activity: Activity) = activity.startActivityForResult(
    Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("font/ttf", "font/otf", "application/x-font-ttf", "application/octet-stream")),
    9004
)

/** Uploads the file picked in [result] through FileUploadService, which posts "cmdFileUploaded" with [extras]. */
fun uploadPickedFile(activity: Activity, result: Intent?, extras: Bundle) {
    val uri = result?.data ?: return
    activity.startServiceCompat(
        Intent(activity, FileUploadService::class.java).setData(uri).putExtras(extras).putExtra(FileUploadService.FILE_TYPE, "font")
    )
}
