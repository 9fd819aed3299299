/*
 * Lists templates that a remote generator fills in, shows each downloaded template file in a
 * WebView, and can snapshot that WebView into a PNG preview. fetchItems either defers to the base
 * class or, on a background coroutine, syncs fonts, fetches library contents if missing and writes
 * the SVG fonts CSS if absent. It then calls generateAndDownloadTemplates on the UI dispatcher.
 * That method posts a paged form request, parses the JSON array into Templates and hands them to
 * applyItemsResponse. addItems and setItems drop any Template whose cached file is not on disk.
 */
package com.dorderio.app.fragments.template

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.AppEnvironment
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.Item
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.PaginationData
import com.dorderio.app.model.Template
import com.dorderio.app.model.cachedContents
import com.dorderio.app.model.paginationData
import com.dorderio.app.model.cachedBrandKitFonts
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.checkInternetConnection
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.currentUserToken
import com.dorderio.app.utilities.getAppFlavor
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.core.base.ScreenNames
import com.dorderio.core.base.environment
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.configure
import com.dorderio.core.util.md5
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.tryOrLog
import com.dorderio.core.util.uiDispatcher
import com.dorderio.core.util.useSuspending
import com.dorderio.core.util.webViewDrawMutex
import com.dorderio.core.util.webViewLock
import com.dorderio.core.util.withDispatcher
import com.dorderio.pdf.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONArray
import java.io.File
import kotlin.jvm.internal.Ref

class GeneratedTemplates : BaseTemplates() {

    override val screen = Screen.GENERATED_TEMPLATES

    val isSearchable = false

    val showBlankTemplate = false

    val showBlankOrGridTemplates = false

    inner class TemplateViewHolder(
        v: View,
        private val wvTemplate: WebView = v.findViewById(R.id.wvTemplate)
    ) : BaseTemplateViewHolder(wvTemplate, v) {
        init {
            wvTemplate.configure()
        }

        override fun loadPreview(position: Int, item: DesignTemplate, restrictedItem: Template?, format: LayoutFormat?) {
            // Blanking first keeps a recycled holder from showing the previous item's file while
            // the coroutine runs; it stays blank if restrictedItem is null or its file is missing.
            wvTemplate.loadUrl("about:blank")
            lifecycleScope.launchSafely {
                restrictedItem?.cachedFile()?.takeIf { it.exists() }?.let { wvTemplate.loadUrl(Uri.fromFile(it).toString()) }
            }
        }
    }

    override suspend fun overridePreview(v: View, position: Int, item: Item): Uri? {
        val template = item as? Template ?: return null
        val wvTemplate = v.findViewById<WebView>(R.id.wvTemplate)
        // The bitmap takes the WebView's current size, and Bitmap.createBitmap throws if either
        // dimension is zero, so this needs a laid-out view.
        val bitmap = Bitmap.createBitmap(wvTemplate.width, wvTemplate.height, Bitmap.Config.ARGB_8888)

        try {
            val c = Canvas(bitmap)
            c.drawColor(Color.WHITE)

            // Wait until no other web view is being rendered before drawing this one
            while (webViewLock.isLocked)
                // Polls every 10 ms while webViewLock is held elsewhere, and only then takes the
                // draw mutex.
                delay(10)

            webViewDrawMutex.withLock {
                wvTemplate.draw(c)
            }

            return withDispatcher(backgroundDispatcher) {
                // Returns null when the fragment has no activity; the finally block still recycles
                // the bitmap.
                val dir = activity?.cacheDir ?: return@withDispatcher null
                // For a cached file named "abc.svg" at position 3 this writes "abc_3.png" in the
                // cache dir. A null cached file gives "null_3.png".
                val file = File(dir, "${template.cachedFile()?.nameWithoutExtension}_$position.png")
                // PNG is lossless, so the quality argument of 100 has no effect.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                Uri.fromFile(file)
            }
        } finally {
            bitmap.recycle()
        }
    }

    override fun addItems(items: Collection<Item>) {
        // Filters before the base class sees the items, so undownloaded templates never enter the
        // list.
        super.addItems(items.generated)
    }

    override fun setItems(items: Collection<Item>?) {
        super.setItems(items?.generated)
    }

    /** Only templates whose generated file has been downloaded */
    private val Collection<Item>.generated: List<Item>
        get() = filter { (it as? Template)?.cachedFile()?.exists() == true }

    override fun getItemLayoutId(viewType: Int) =
        if (viewType == 0) R.layout.item_svg_template else super.getItemLayoutId(viewType)

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<Item> =
        if (viewType == 0) TemplateViewHolder(v) else super.createViewHolder(v, viewType)

    /**
     * Builds the cache key as screen name, company id, then the selected template's key, or the
     * format category's key if none is selected. "_" plus subKey is appended only when hasSubKey
     * is set.
     */
    override val baseDataKey: String
        get() = "${ScreenNames.nameOf(Screen.TEMPLATES)}_${activeCompanyId}_${selectedTemplate?.templateKey() ?: formatCategory?.formatKey()}" +
                (if (hasSubKey) "_$subKey" else "")

    /**
     * && binds tighter than ||, so a custom blank forces a network refresh only when the list is
     * empty. Any empty font, brand kit font or contents cache forces it on its own.
     */
    override val doInitialRefreshFromNetwork: Boolean
        get() = super.doInitialRefreshFromNetwork || isCustomBlank() && isListEmpty() ||
                Fonts.supportedFonts.isEmpty() ||
                cachedBrandKitFonts(BrandKitContext.libraryDefault()).isNullOrEmpty() ||
                cachedContents(BrandKitContext.libraryDefault()).isNullOrEmpty()

    override fun fetchItems(refresh: Boolean) {
        // A refresh that is a custom blank or not allowed ends at once without any request.
        if (refresh && (isCustomBlank() || !canRefresh()))
            finishRefresh()
        else if (refresh && hasCachedData(baseDataKey))
            super.fetchItems(refresh)
        else lifecycleScope.launch(backgroundDispatcher) {
            val result = repository.syncFonts(BrandKitContext.libraryDefault(), activity, silent = true)
            // A failed font sync only triggers the connection check; the checks below decide
            // whether to go on.
            if (!result.second)
                activity?.let { checkInternetConnection(it) }

            val svgFontsCssFile = Template.svgFontsCssFile()

            // Without fonts, generation is skipped and the refresh is finished on the UI
            // dispatcher.
            if (Fonts.supportedFonts.isEmpty() || cachedBrandKitFonts(BrandKitContext.libraryDefault()).isNullOrEmpty()) {
                withContext(uiDispatcher) {
                    finishRefresh()
                }
                return@launch
            }

            // If the fetch succeeds, the CSS file is deleted so it is rebuilt with the new
            // contents. fetchItems is then re-entered, and this time it finds contents cached. If
            // the fetch fails, the refresh ends.
            if (cachedContents(BrandKitContext.libraryDefault()).isNullOrEmpty()) {
                val contents = repository.fetchAssets(BrandKitContext.libraryDefault(), BrandKitAssetType.CONTENT, activity)
                withContext(uiDispatcher) {
                    if (contents.result != null) {
                        svgFontsCssFile.delete()
                        fetchItems(refresh)
                    } else finishRefresh()
                }
                return@launch
            }

            if (svgFontsCssFile.exists()) {
                withContext(uiDispatcher) {
                    generateAndDownloadTemplates(refresh)
                }
                return@launch
            }

            // A non-null result from tryOrLog means writing the CSS or starting generation failed,
            // and the refresh is finished.
            val error = tryOrLog {
                svgFontsCssFile.bufferedWriter().useSuspending {
                    it.writeSvgFontsCss(activity)
                }

                withContext(uiDispatcher) {
                    generateAndDownloadTemplates(refresh)
                }
            }

            if (error != null) withContext(uiDispatcher) {
                finishRefresh()
            }
        }
    }

    /** How many generated templates the list has loaded, and whether the generator has more. */
    val pagination: PaginationData get() = paginationData(baseDataKey)

    private fun generateAndDownloadTemplates(refresh: Boolean) {
        if (refresh) {
            // On refresh, deletes the current items' files so stale generated files are not
            // reused.
            for (t in currentItems()) {
                (t as? Template)?.cachedFile()?.delete()
            }
        }

        val hash = currentUserHash.orEmpty()
        // Each call makes a new unique string, the md5 of hash-environment-millis, or the raw
        // string if md5 returns null. Parsed templates are tagged with it.
        val deviceAndTime = "$hash-$environment-${System.currentTimeMillis()}"
        val uniqueString = deviceAndTime.md5() ?: deviceAndTime

        val limit = 10

        val body = FormBody.Builder()
            .add("token", currentUserToken.orEmpty())
            .add("hash", hash)
            .add("unique_string", uniqueString)
            .add("library_url", AppEnvironment.baseUrl + BrandKitAssetType.CONTENT.path(BrandKitContext.libraryDefault().folderId).removeSuffix("/contents"))
            .add("offset", (if (!refresh) pagination.offset else 0).toString())
            .add("limit", limit.toString())

        if (isMicroApp) {
            body.add("microapp_type", getAppFlavor())
        }

        formatCategory?.let {
            body.add("format", it.formatKey().orEmpty())
        }

        FirestarterK<JSONArray>(
            lifecycleScope,
            "placeholder/fillskeleton/microapps",
            body.build(),
            "https://placeholder-dev.api.example/"
        ) { response ->
            val templates = response.result?.let { Template.listFrom(it, uniqueString) }.orEmpty()
            withContext(uiDispatcher) {
                // A failed or empty response yields an empty list, so applyItemsResponse gets a
                // count of 0 along with the limit of 10.
                applyItemsResponse(refresh, Ref.IntRef().apply { element = templates.size }, limit, templates)
            }
        }
    }
}
