package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.core.base.formatString
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.util.UUID
import kotlin.coroutines.resume

/** The url a font file is cached under: without spaces around it or a fragment. */
fun String.normalizedUrl(): String = trim().substringBefore('#')

/** A file name for the font at this url, unique to it, keeping its extension, followed by [suffix]. */
fun String.toCacheFileName(suffix: String): String {
    val extension = substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").takeIf { it.length in 1..4 }
    return UUID.nameUUIDFromBytes(toByteArray()).toString() + (extension?.let { ".$it" } ?: "") + suffix
}

/** "700italic".variantToStyle().toTitleCase() style: every word capitalised. */
fun String.toTitleCase(): String = com.dorderio.core.util.toTitleCase(this)

/**
 * Adds the font [family] to this brand kit from local font [files] (variant name to file): each
 * file is uploaded, then the font is stored with the uploaded urls. Null if an upload or the brand
 * kit call fails.
 */
suspend fun BrandKitContext.addFont(
    context: Context,
    family: String,
    files: List<Pair<String, File>>,
    ignoreVariant: Boolean,
    alwaysAddNew: Boolean,
    showSuccessMessage: Boolean
): BrandKitFont? {
    val variants = files.map { (variant, file) -> variant to (uploadFontFile(file) ?: return null) }
    return addFontToBrandKitBody(alwaysAddNew, this, ignoreVariant, family, context, variants, showSuccessMessage)
}

private suspend fun uploadFontFile(file: File): String? = coroutineScope {
    suspendCancellableCoroutine { continuation ->
        uploadFileToS3(file, "font", "fonts") { state, url, _, _ ->
            if (continuation.isActive)
                continuation.resume(if (state == FileUpload.COMPLETED) url else null)
        }
    }
}

fun Context.fontAddFailedMessage(message: String) = toast(this, message)

/** With [show], says that [font] is in the brand kit now. */
fun Context.fontAddedMessage(show: Boolean, variants: List<Pair<String, String>>, font: BrandKitFont) {
    if (show)
        toast(this, formatString(R.string.font_s_added_to_brand_kit, font.family.ifEmpty { variants.firstOrNull()?.first ?: "" }))
}
