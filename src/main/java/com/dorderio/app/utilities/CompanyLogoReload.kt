/*
 * Loads a company logo into the referenced image view. It first pings the PNG form of the logo
 * URL. Unless that ping returns 403, the fallback is shown. On 403, the SVG from the API response
 * is constrained, rendered with Sharp, written to the cache file and set on the view. After that,
 * the reloaded flag is set under the caller's mutex. When pinned shortcuts are supported, a bitmap
 * of the logo is drawn for an optional shortcut request. Any failure other than cancellation is
 * logged and ends in the fallback.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import androidx.core.content.pm.ShortcutManagerCompat
import com.dorderio.app.model.Company
import com.dorderio.app.model.Media
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.putPref
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.logException
import com.dorderio.core.util.useSuspending
import com.dorderio.core.util.withView
import com.pixplicity.sharp.Sharp
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CancellationException

/**
 * Loads the company logo into the referenced image view, using the PNG rendition unless it is forbidden, in which case
 * the SVG is rendered, cached and optionally used for the app shortcut.
 */
suspend fun ActivityRef<ImageView>.loadCompanyLogo(
    company: Company,
    result: ApiResponse<String>,
    shortcutSize: Int,
    overrideCompany: Company?,
    lock: Mutex,
    cache: File,
    reloaded: Ref.BooleanRef,
    andAppShortcut: Boolean,
    defaultLogoResId: Int,
    viewHeight: Int
) {
    // The replacement ignores case, so a URL ending in logo.SVG becomes logo.png. The fallback
    // calls below receive this rewritten URL.
    val svgUrlsAsPng = company.logoUrl.orEmpty().replace(".svg", ".png", ignoreCase = true)

    try {
        // Only a 403 status takes the SVG path; every other status goes straight to the fallback.
        val pngForbidden = pingForExistingLink(svgUrlsAsPng, 10).second == 403

        if (!pngForbidden) {
            withView { showCompanyLogoFallback(andAppShortcut, defaultLogoResId, company, viewHeight, svgUrlsAsPng) }
            return
        }
        else {
            val handledV = constrainSvg(result.body, shortcutSize)

            val svg = handledV.component1()
            val sizePt = handledV.component2()
            val maxWidthPt = handledV.component3()

            // The measured width is stored and applied only when one exists and no override
            // company is given. This means an override never changes the width remembered for this
            // logo URL.
            if (maxWidthPt != null && overrideCompany == null) {
                putPref(defaultPrefs(), "prefsKeyLastSvgWidthFor_${company.logoUrl}", maxWidthPt.toInt())

                // This runs outside withView. If the view is no longer referenced, the null-safe
                // chain skips it.
                reference.get()?.layoutParams?.width = maxWidthPt.toInt()
            }

            val sharp = Sharp.loadString(svg)

            // Render errors are turned into null here, so they reach the fallback below rather
            // than the outer catch.
            val sharpDoc = runCatching { sharp.getSharpPicture() }.getOrNull()
            val logo = sharpDoc?.drawable

            if (logo == null) { // failed to render as SVG
                withView { showCompanyLogoFallback(andAppShortcut, defaultLogoResId, company, viewHeight, svgUrlsAsPng) }
                return
            }
            else {
                // Keep a copy of the SVG in the cache file
                ByteArrayInputStream(svg.toByteArray()).useSuspending(backgroundDispatcher()) { stream ->
                    cache.outputStream().use { output -> stream.copyTo(output) }
                }

                // The flag is set only after the SVG has rendered and been cached. It is written
                // under the shared mutex so other holders of the same lock read it consistently.
                lock.withLock {
                    reloaded.element = true
                }

                withView {
                    setCompanyLogoDrawable(this, logo)
                }

                // The logo has already been passed to withView, so losing the view here only skips
                // the shortcut step.
                val context = reference.get()?.context ?: return

                if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context))
                    return // This version of Android does not support pinned app shortcuts

                // Failures while preparing the shortcut are only logged, the logo itself is already shown
                try {
                    val media = Media(Media.typeAsset)
                    // A null size throws here and is caught below, so only the shortcut is lost,
                    // not the displayed logo.
                    media.size = sizePt!!

                    val sticker =
                        DrawableSticker(
                            logo,
                            media,
                            DrawableSticker.Type.SVG
                        )

                    // The bitmap dimensions are the constrained size truncated to whole numbers,
                    // so 48.7 by 32.2 becomes 48 by 32.
                    val bitmap = Bitmap.createBitmap(sizePt.width.toInt(), sizePt.height.toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                    sticker.draw(Canvas(bitmap))

                    // The bitmap is drawn either way; andAppShortcut only decides whether the
                    // shortcut request is made.
                    if (andAppShortcut)
                        reference.get()?.context?.let { requestCompanyShortcut(it, company, bitmap) }
                } catch (c: CancellationException) {
                    // Cancellation is rethrown so the coroutine stops, instead of being logged as
                    // a shortcut failure.
                    throw c
                } catch (ex: Throwable) {
                    logException(6, ex)
                }
            }
        }
    } catch (c: CancellationException) {
        // Rethrowing here keeps a cancelled load from logging an error and showing the fallback.
        throw c
    } catch (ex: Throwable) {
        // This path catches failures from the ping, constrainSvg, Sharp.loadString or the cache
        // write.
        logException(6, ex)
        withView { showCompanyLogoFallback(andAppShortcut, defaultLogoResId, company, viewHeight, svgUrlsAsPng) }
    }
}
