package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Company
import com.dorderio.app.model.Size
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.pixplicity.sharp.Sharp
import com.squareup.picasso.Picasso
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * Shows [company]'s logo in this view: an SVG logo is fetched and drawn ([loadCompanyLogo]; the copy kept from the last
 * time shows meanwhile), any other the PNG rendition [pngUrl] (or the logo itself); without one, [defaultLogoResId].
 */
fun ImageView.loadLogoImage(andAppShortcut: Boolean, defaultLogoResId: Int, company: Company?, viewHeight: Int, pngUrl: String?) {
    val logoUrl = company?.logoUrl
    val scope = (findViewTreeLifecycleOwner() ?: context as? LifecycleOwner)?.lifecycleScope
    if (logoUrl.isNullOrEmpty() || !logoUrl.endsWith(".svg", true) || scope == null)
        return showCompanyLogoFallback(andAppShortcut, defaultLogoResId, company, viewHeight, pngUrl ?: logoUrl)
    val cache = File(context.cacheDir, "company_logo_${company.id}.svg")
    val shortcutSize = (48 * resources.displayMetrics.density).toInt()
    if (cache.exists()) {
        runCatching { Sharp.loadFile(cache).getSharpPicture().drawable }.getOrNull()?.let { setCompanyLogoDrawable(this, it) }
        reloadCompanyLogoRequest(this, scope, company, shortcutSize, null, Mutex(), cache, Ref.BooleanRef(), andAppShortcut, defaultLogoResId, viewHeight)
    } else
        createCompanyLogoRequest(this, scope, company, shortcutSize, null, Mutex(), cache, Ref.BooleanRef(), andAppShortcut, defaultLogoResId, viewHeight)
}

/** Shows the PNG logo at [pngUrl] at the view's height, or [defaultLogoResId] when there is none or it fails. */
fun ImageView.showCompanyLogoFallback(andAppShortcut: Boolean, defaultLogoResId: Int, company: Company?, viewHeight: Int, pngUrl: String?) {
    if (pngUrl.isNullOrEmpty()) return setImageResource(defaultLogoResId)
    Picasso.get().load(pngUrl).apply { if (viewHeight > 0) resize(0, viewHeight) }.error(defaultLogoResId).into(this)
}

/** Fetches [company]'s SVG logo and shows it in [view] ([loadCompanyLogo]); a failed fetch shows the fallback. */
fun createCompanyLogoRequest(view: ImageView, scope: LifecycleCoroutineScope, company: Company, shortcutSize: Int, overrideCompany: Company?, lock: Mutex,
                             cache: File, reloaded: Ref.BooleanRef, andAppShortcut: Boolean, defaultLogoResId: Int, viewHeight: Int) {
    val ref = ActivityRef(view)
    scope.launchSafely {
        val result = withContext(ioDispatcher) {
            val connection = URL(company.logoUrl).openConnection() as HttpURLConnection
            try {
                val status = connection.responseCode
                ApiResponse(if (status in 200..299) connection.inputStream.bufferedReader().readText() else null, status)
            } catch (e: java.io.IOException) {
                ApiResponse<String>(null, 0)
            } finally {
                connection.disconnect()
            }
        }
        if (result.body == null)
            ref.get()?.showCompanyLogoFallback(andAppShortcut, defaultLogoResId, company, viewHeight, company.logoUrl?.replace(".svg", ".png", true))
        else
            ref.loadCompanyLogo(company, result, shortcutSize, overrideCompany, lock, cache, reloaded, andAppShortcut, defaultLogoResId, viewHeight)
    }
}

/**
 * The SVG [svg] with its size in points (from its width and height, else its viewBox) fitted into [maxSize] a side,
 * and its width in points: the svg, the fitted size and the width (null when the SVG gives no size).
 */
fun constrainSvg(svg: String?, maxSize: Int): Triple<String, Size?, Float?> {
    val text = svg.orEmpty()
    val root = Regex("<svg[^>]*>", RegexOption.IGNORE_CASE).find(text)?.value.orEmpty()
    fun attr(name: String) = Regex("\\s$name\\s*=\\s*\"([^\"]*)\"").find(root)?.groupValues?.get(1)
    fun length(name: String) = attr(name)?.let { Regex("^[\\d.]+").find(it.trim())?.value?.toFloatOrNull() }
    val viewBox = attr("viewBox")?.trim()?.split(Regex("[\\s,]+"))?.mapNotNull { it.toFloatOrNull() }?.takeIf { it.size == 4 }
    val width = length("width") ?: viewBox?.get(2)
    val height = length("height") ?: viewBox?.get(3)
    if (width == null || height == null || width <= 0f || height <= 0f) return Triple(text, null, null)
    val scale = minOf(1f, maxSize / maxOf(width, height))
    return Triple(text, Size(width * scale, height * scale), width)
}

/** Asks the launcher to pin a shortcut that opens the app, showing [company]'s logo [bitmap]. */
fun requestCompanyShortcut(context: Context, company: Company, bitmap: Bitmap) {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.setAction(android.content.Intent.ACTION_VIEW) ?: return
    val shortcut = ShortcutInfoCompat.Builder(context, "company_${company.id}")
        .setIcon(IconCompat.createWithBitmap(bitmap))
        .setShortLabel(company.name.ifEmpty { "${company.id}" })
        .setIntent(intent)
        .build()
    ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
}
