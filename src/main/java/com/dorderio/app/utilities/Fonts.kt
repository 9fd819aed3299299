/*
 * Manages font families and typefaces: it derives a font-language subset from the device locale
 * and keeps it in preferences, builds the subset and supported-font lists from GOOGLE and the
 * remote config, and shows a language picker over a Recycler. loadTypeface resolves a typeface
 * from a bundled resource, or from the font provider on a round-robin pool of up to four
 * HandlerThreads backed by a weak-reference cache, or from a download. Downloads go through fetch,
 * which serialises work per url, writes a temporary file and renames it into the cache. The
 * brand-kit helpers download every variant the same way before passing the files to
 * BrandKitContext. SUBSETS fills itself once on its first read, so GOOGLE has to be populated
 * before then.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import androidx.core.content.res.ResourcesCompat
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.utilities.test.fontPicker
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getRoot
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putValue
import com.dorderio.core.base.readString
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.string
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.networkContext
import com.dorderio.core.util.scopeOf
import com.dorderio.core.util.selector
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.withContextAttempts
import com.dorderio.core.util.withContextSafely
import com.dorderio.pdf.R
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.BufferedSink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

object Fonts {
    const val SUBSET_ALL = "ALL"

    /**
     * The getter returns the stored preference, and derives it from the locale only when that is
     * empty. For example, zh with country TW gives "chinese-traditional", and zh with country HK
     * gives "chinese-hongkong" even with script Hant, because the HK check comes first.
     */
    var language: String
        get() {
            var lang = prefs().readString("prefsKeyFontLanguage")

            if (lang.isEmpty()) {
                val currentLocale = getLocale()

                lang = when (currentLocale.language) {
                    "zh" -> "chinese-" + when {
                        currentLocale.country == "HK" -> "hongkong"
                        currentLocale.script == "Hant" || currentLocale.country == "TW" || currentLocale.country == "MO" -> "traditional"
                        else -> "simplified"
                    }
                    "ja" -> "japanese"
                    "bn" -> "bengali"
                    "or" -> "oriya"
                    "ta" -> "tamil"
                    "te" -> "telugu"
                    "kn" -> "kannada"
                    "gu" -> "gujarati"
                    "ml" -> "malayalam"
                    "pa" -> "gurmukhi"
                    "bo" -> "tibetan"
                    "si" -> "sinhala"
                    "th" -> "thai"
                    "km" -> "khmer"
                    "my" -> "myanmar"
                    "ko" -> "korean"
                    "ar" -> "arabic"
                    "he", "iw" -> "hebrew"
                    "el" -> "greek"
                    "ru", "sr", "uk", "bg", "mk", "tg", "os", "be", "bs", "uz" -> "cyrillic"
                    "vi" -> "vietnamese"
                    "af", "ca", "cs", "cy", "eo", "et", "hr", "hu", "kl", "lt", "lv", "mt", "ro", "nl", "pl", "sl", "sk",
                            "sq", "tr", "se", "smn" -> "latin-ext"
                    "ks", "mr", "sa", "ne", "hi", "kok", "brx", "mua" -> "devanagari"
                    else -> "latin"
                }

                // Storing the derived value means later reads skip the locale mapping until the
                // preference is set to an empty string.
                prefs().putValue("prefsKeyFontLanguage", lang)
            }

            return lang
        }
        set(value) {
            prefs().putValue("prefsKeyFontLanguage", value)
        }

    /**
     * As CopyOnWriteArrayList instances, these lists can be iterated while another thread changes
     * them without a ConcurrentModificationException, and each iteration sees a snapshot.
     */
    val GOOGLE: List<GoogleFontFamily> = CopyOnWriteArrayList()
    val GOOGLE_WITH_VARIANTS: List<GoogleFontFamily> = CopyOnWriteArrayList()

    val SUBSETS: MutableList<String> = CopyOnWriteArrayList()
        get() {
            // The list is built only while it is empty: the union of every family's subsets,
            // sorted, without the two "-ext" variants, with SUBSET_ALL put first. For example,
            // families with {latin, cyrillic-ext} and {latin, greek} give [ALL, greek, latin].
            // After that it is never rebuilt, so a first read while GOOGLE is empty leaves only
            // ALL.
            if (field.isEmpty()) {
                val s = mutableSetOf<String>()
                GOOGLE.forEach { f -> s += f.subsets }

                s.sorted().toMutableList().apply {
                    remove("cyrillic-ext")
                    remove("greek-ext")
                    remove("greek-ext")
                    add(0, SUBSET_ALL)
                }.let { field.addAll(it) }
            }

            return field
        }

    var SUPPORTED: List<FontFamily> = emptyList()
        get() = synchronized(this) {
            // The list is rebuilt on every read while it is empty, and it needs both the remote
            // "fonts" object and a non-empty GOOGLE. The keys of that object set the order, and
            // keys with no matching GOOGLE family are dropped.
            if (field.isEmpty() && Dorderio.remoteConfig?.optJSONObject("fonts") != null && GOOGLE.isNotEmpty()) {
                val fonts = mutableListOf<FontFamily>()

                for (key in Dorderio.remoteConfig!!.getJSONObject("fonts").keys()) {
                    GOOGLE.find { ff -> ff.family == key }?.let { fonts.add(it) }
                }

                // Featured fonts go to the top, keeping their order
                Constants.featuredFonts.reversed().forEach { ff ->
                    val idx = fonts.indexOfFirst { it.family == ff.family }
                    // Going through the featured fonts in reverse and inserting each at index 0
                    // keeps their own order. For example, featured [A, B] over [x, B, A] gives [B,
                    // x, A] and then [A, B, x].
                    if (idx > -1)
                        fonts.add(0, fonts.removeAt(idx))
                }

                field = fonts
            }

            field
        }

    private const val MAX_TYPEFACE_CACHE_SIZE = 64

    /**
     * The LinkedHashMap keeps insertion order, so once more than 64 entries exist the earliest
     * inserted key is evicted. The values are weak references, so a typeface the garbage collector
     * has cleared is read as a miss.
     */
    private val GOOGLE_TYPEFACES: MutableMap<Pair<String, String>, WeakReference<Typeface>> = Collections.synchronizedMap(object : LinkedHashMap<Pair<String, String>, WeakReference<Typeface>>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Pair<String, String>, WeakReference<Typeface>>?) = size > MAX_TYPEFACE_CACHE_SIZE
    })

    private const val MAX_REQUEST_THREADS = 4
    /**
     * This is the slot in REQUEST_THREADS that is used next. It always stays between 0 and
     * MAX_REQUEST_THREADS - 1 because rotateRequestThread wraps it.
     */
    private var nextRequestThread = 0
    private val REQUEST_THREADS = SparseArray<HandlerThread>()

    /**
     * remoteFontsMutex only guards access to remoteFontMutex, which maps each url to its own lock.
     * The map keeps every lock it has created.
     */
    private val remoteFontsMutex = Mutex()
    private val remoteFontMutex = mutableMapOf<String, Mutex>()

    /**
     * The weak references stop the deferred coroutine from holding the search field or the
     * recycler alive. subset captures the language as it was at call time, and a pick is compared
     * against it.
     */
    fun <T> showLanguagePicker(recycler: Recycler<T>, etSearch: EditText, forGoogleFonts: Boolean = false, scrollToFirstIndexOf: ((T) -> Boolean)? = null) {
        val etSearchRef = WeakReference(etSearch)
        val recyclerRef = WeakReference(recycler)
        val subset = language

        fun Recycler<T>.showLanguages() {
            val title = formatString(R.string.font_language_s, "")
            // Each key is appended in step with its title, so dialog index i maps to
            // languageOptionKeys[i]: subsets that have a title come first, then, for Google fonts
            // only, the raw keys of subsets that have none.
            val languageOptionKeys = mutableListOf<String>() // Subset keys in the same order as the dialog options

            val languageOptionTitlesNative = SUBSETS.mapNotNull {
                getNativeName(it)?.also { _ ->
                    languageOptionKeys += it
                }
            }

            val languageOptionTitlesUnsupported =
                if (forGoogleFonts)
                    SUBSETS.mapNotNull {
                        if (getNativeName(it) == null) {
                            languageOptionKeys += it
                            it
                        } else null
                    }
                else
                    emptyList()

            val optionsList = languageOptionTitlesNative + languageOptionTitlesUnsupported

            val onClick: (Int) -> Unit = { index ->
                val newLanguage = languageOptionKeys[index]

                if (newLanguage != subset) {
                    // Only the non-Google picker saves the choice as the app's language. The
                    // Google picker only clears the search, reloads the list and sends the event.
                    if (!forGoogleFonts)
                        language = newLanguage

                    etSearchRef.get()?.setText(null)
                    reload()

                    // When the recycler has no fragment, the activity's options menu is rebuilt.
                    if (fragment == null)
                        activity?.invalidateOptionsMenu()

                    Event("cmdFontLanguageSelected", newLanguage, this@showLanguages.hashCode()).send()
                }

                var targetIndex = 0

                if (scrollToFirstIndexOf != null)
                    items.indexOfFirst { scrollToFirstIndexOf(it) }.let {
                        // The scroll runs even when the same language is picked again. It goes to
                        // the first item that matches scrollToFirstIndexOf, or to index 0.
                        if (it >= 0)
                            targetIndex += it
                    }

                scrollToPosition(positionOf(targetIndex), 0)
            }

            // The dialog is shown from the fragment when there is one, and otherwise from the
            // activity.
            val dialog = (recycler.fragment?.selector(title, optionsList, onClick)
                ?: recycler.activity?.selector(title, optionsList, onClick)).showDialog()

            fontPicker.languageList.set(dialog?.findViewById<View>(androidx.appcompat.R.id.select_dialog_listview))
        }

        if (SUBSETS.isNotEmpty()) {
            recycler.showLanguages()
        } else if (recycler.isIdle) {
            recycler.showProgress()
            launchSafely(recycler.coroutineScope) {
                recyclerRef.get()?.showLanguages()
            }
        }
    }

    /**
     * Known script subsets return their listed name formatted together with the subset key, while
     * latin, SUBSET_ALL and latin-ext return string resources. Any other subset returns null, and
     * the picker uses that null to split subsets into titled and raw options.
     */
    private fun getNativeName(subset: String): String? {
        val nativeName: String? = when (subset) {
            "devanagari" -> "\u0926\u0947\u0935\u0928\u093e\u0917\u0930\u0940"
            "arabic" -> "\u0627\u0644\u0639\u064e\u0631\u064e\u0628\u0650\u064a\u064e\u0651\u0629"
            "tibetan" -> "\u0f56\u0f7c\u0f51\u0f0b\u0f61\u0f72\u0f42"
            "gujarati" -> "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0"
            "hebrew" -> "\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea"
            "korean" -> "\ud55c\uad6d\uc5b4"
            "gurmukhi" -> "\u0a17\u0a41\u0a30\u0a2e\u0a41\u0a16\u0a40"
            "kannada" -> "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1"
            "telugu" -> "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41"
            "japanese" -> "\u65e5\u672c\u8a9e"
            "bengali" -> "\u09ac\u09be\u0999\u09be\u09b2\u09bf"
            "cyrillic" -> "\u041a\u0438\u0440\u0438\u043b\u043b\u0438\u0446\u0430"
            "thai" -> "\u0e44\u0e17\u0e22"
            "greek" -> "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac"
            "khmer" -> "\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a"
            "oriya" -> "\u0b13\u0b21\u0b3c\u0b3f\u0b06"
            "tamil" -> "\u0ba4\u0bae\u0bbf\u0bb4\u0bb0\u0bcd"
            "chinese-simplified" -> "\u7b80\u5316\u5b57"
            "chinese-hongkong" -> "\u9999\u6e2f\u7cb5\u8a9e"
            "vietnamese" -> "Ti\u1ebfng Vi\u1ec7t"
            "chinese-traditional" -> "\u7e41\u9ad4\u5b57"
            "myanmar" -> "\u1019\u103c\u1014\u103a\u1019\u102c\u1018\u102c\u101e\u102c"
            "malayalam" -> "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02"
            "sinhala" -> "\u0dc3\u0dd2\u0d82\u0dc4\u0dbd"
            else -> null
        }

        return nativeName?.let { formatString(R.string.s1_s2_in_brackets, it, subset) }
            ?: when (subset) {
                "latin" -> R.string.latin
                SUBSET_ALL -> R.string.all_languages
                "latin-ext" -> R.string.latin_extended
                else -> null
            }?.let { string(it) }
    }

    /**
     * Falls back to the raw subset key, so it never returns null.
     */
    fun getLanguageTitle(subset: String) = getNativeName(subset) ?: subset

    private fun rotateRequestThread() {
        // The slot advances through 0, 1, 2, 3 and then back to 0.
        if (nextRequestThread < MAX_REQUEST_THREADS - 1)
            nextRequestThread++
        else
            nextRequestThread = 0
    }

    private fun startRequestThread(): HandlerThread {
        // The new thread is named after the slot it fills. Any Throwable from its looper is logged
        // instead of ending the process, but CancellationException is rethrown.
        val thread = object : HandlerThread("FontRequestThread_$nextRequestThread") {
            override fun run() {
                try {
                    super.run()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    logException(6, e)
                }
            }
        }

        log("STARTING FONT REQUEST THREAD $nextRequestThread")
        // The thread takes the current slot, replacing any dead thread there, and the slot
        // advances before the thread starts.
        REQUEST_THREADS.put(nextRequestThread, thread)
        rotateRequestThread()
        thread.start()
        return thread
    }

    /**
     * Returns Unit when an exception was caught and the callback got null, and returns null
     * otherwise. The callback may run later, on the calling thread's Handler. When fontStyle is
     * omitted, a non-Google font needs a non-empty styleUrls, because first() is evaluated before
     * the try.
     */
    fun loadTypeface(
        context: Context,
        font: FontFamily,
        fontStyle: String = (font as? GoogleFontFamily)?.style ?: font.styleUrls.keys.first(),
        callback: (Typeface?) -> Unit
    ): Unit? {
        // Sources are tried in order: a bundled resource, then the Google Play Services font
        // provider for GoogleFontFamily, then a direct download from styleUrls, else null.
        val error: Throwable? = try {
            // The bundled resource is found by family and then by style, and a hit bypasses the
            // cache and the network.
            val resourceId = Constants.bundledFonts[font.family]?.get(fontStyle)
            val fileKey = font.family to fontStyle

            when {
                resourceId != null -> callback(ResourcesCompat.getFont(context, resourceId))
                font is GoogleFontFamily -> {
                    // A hit here needs the key to be present and its weak reference not yet
                    // cleared.
                    val typeface = GOOGLE_TYPEFACES[fileKey]?.get()

                    if (typeface != null) {
                        callback(typeface)
                    } else {
                        // Under the lock, an alive thread in the current slot is reused and the
                        // slot advances. An empty or dead slot gets a new thread. Either way,
                        // requests are spread over at most four threads.
                        val thread: HandlerThread = synchronized(REQUEST_THREADS) {
                            REQUEST_THREADS[nextRequestThread]?.takeIf { thread ->
                                try {
                                    if (thread.isAlive) {
                                        log("REUSING FONT REQUEST THREAD $nextRequestThread")
                                        rotateRequestThread()
                                        true
                                    } else false
                                } catch (e: Throwable) {
                                    if (e is CancellationException) throw e
                                    logException(5, e)
                                    false
                                }
                            } ?: startRequestThread()
                        }

                        // The no-argument Handler() binds to the calling thread's Looper, so
                        // results are posted back there. On a thread without a Looper it throws,
                        // and the catch below sends null. The provider works on the chosen
                        // thread's looper.
                        FontsContractCompat.requestFont(context, FontRequest(
                            "com.google.android.gms.fonts",
                            "com.google.android.gms",
                            font.toApiQuery(fontStyle),
                            R.array.com_google_android_gms_fonts_certs
                        ), TypefaceRequestCallback(fileKey, callback, Handler(), font), Handler(thread.looper))
                    }
                }
                // Fonts that are neither bundled nor Google fonts are downloaded from their style
                // url when one exists.
                fontStyle in font.styleUrls -> Handler().fetch(font.styleUrls[fontStyle]!!, callback)
                else -> callback(null)
            }

            null
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            logException(6, e)
            e
        }

        // Errors are reported through the callback as null, so callers only have to handle the
        // callback.
        return if (error != null) {
            callback(null)
            Unit
        } else null
    }

    /**
     * Returns the cache File at once, before the download finishes. The typeface, or null when the
     * download or createFromFile fails, is posted to this Handler.
     */
    private fun Handler.fetch(ttfUrl: String, callback: (Typeface?) -> Unit): File {
        val key = ttfUrl.normalizedUrl()
        val file = getCacheFile(key, createDirectory = false)

        scopeOf(this).launch(backgroundDispatcher) {
            val typeface = fetch(file, key)?.let { fontFile ->
                try {
                    Typeface.createFromFile(fontFile)
                } catch (ignore: Throwable) {
                    null
                }
            }

            this@fetch.post { callback(typeface) }
        }

        return file
    }

    /**
     * The body is wrapped in withContextAttempts with networkContext() and 4. The result is the
     * cache file only if it exists at the end, so a failed rename also yields null.
     */
    internal suspend fun fetch(fontFile: File, url: String): File? = withContextAttempts(networkContext(), 4) {
        // One download at a time per font url
        val mutex = remoteFontsMutex.withLock { remoteFontMutex.getOrPut(url) { Mutex() } }

        // While one caller downloads, a second caller for the same url waits here, then sees the
        // file exists and returns it without downloading again.
        mutex.withLock {
            if (!fontFile.exists()) {
                // The download goes to a ".download" temp file and is renamed to the final name
                // only when it is complete, so a present cache file is never partly written.
                val tempFile = getCacheFile(url, temp = true)

                tempFile.sink().buffer().use { fileSink ->
                    URL(url).openStream().source().use { source -> copyToSink(fileSink, source) }
                }

                tempFile.renameTo(fontFile)
            }
        }

        fontFile.takeIf { it.exists() }
    }

    /**
     * Returns the target file and the launched job straight away. The callback gets true once the
     * file exists in the cache.
     */
    fun fetch(ttfUrl: String, scope: CoroutineScope, callback: suspend (Boolean) -> Unit): Pair<File, Job> {
        val key = ttfUrl.normalizedUrl()
        val file = getCacheFile(key, createDirectory = false)
        val job = scope.launch { callback(fetch(file, key) != null) }
        return file to job
    }

    @Throws(IOException::class)
    private fun copyToSink(fileSink: BufferedSink, source: Source) {
        log("isMainThread: ${Thread.currentThread() == Looper.getMainLooper().thread}")
        var read = 0L
        var nextProgress = 10000L
        var total = 0L

        while (read != -1L) {
            read = source.read(fileSink.buffer, 2048L)
            total += read

            if (total > nextProgress)
                nextProgress += 50000
        }
    }

    /**
     * Cache files live in fontCache under getRoot(), named from the url, with a ".download" suffix
     * for temp files. With createDirectory false, the folder is not created.
     */
    fun getCacheFile(ttfUrl: String, temp: Boolean = false, createDirectory: Boolean = true): File {
        val rootDir = File(getRoot(), "fontCache")

        if (createDirectory && !rootDir.exists())
            rootDir.mkdirs()

        return File(rootDir, ttfUrl.toCacheFileName(if (temp) ".download" else ""))
    }

    /**
     * Wraps a single variant and always asks for the success message.
     */
    fun addFontVariantToBrandKit(context: Context, brandKitContext: BrandKitContext, url: String, family: String, variant: String, ignoreVariant: Boolean = false, alwaysAddNew: Boolean = false, callback: (BrandKitFont?) -> Unit) = addFontToBrandKit(context, brandKitContext, family, listOf(variant to url), ignoreVariant, alwaysAddNew, true, callback)

    fun addFontToBrandKit(context: Context, brandKitContext: BrandKitContext, family: String, variants: List<Pair<String, String>>, ignoreVariant: Boolean = false, alwaysAddNew: Boolean = false, showSuccessMessage: Boolean = false, callback: (BrandKitFont?) -> Unit) {
        // Runs the suspending version in the context's scope and passes its result, which may be
        // null, to the callback.
        launchSafely(scopeOf(context)) {
            callback(addFontToBrandKit(context, brandKitContext, family, variants, ignoreVariant, alwaysAddNew, showSuccessMessage))
        }
    }

    internal suspend fun addFontToBrandKit(context: Context, brandKitContext: BrandKitContext, family: String, variants: List<Pair<String, String>>, ignoreVariant: Boolean = false, alwaysAddNew: Boolean = false, showSuccessMessage: Boolean = false): BrandKitFont? =
        withContextSafely(ioContext()) {
            // Each variant is downloaded, or taken from the cache, under its normalised url key.
            val files = variants.mapNotNull { (variant, ttfUrl) ->
                val key = ttfUrl.normalizedUrl()
                fetch(getCacheFile(key), key)?.let { variant to it }
            }

            // The font is added only when every variant succeeded. For example, if one of three
            // downloads fails, files has 2 entries, which is fewer than 3, so null is returned and
            // nothing is added.
            if (files.size < variants.size)
                null
            else
                brandKitContext.addFont(context, family, files, ignoreVariant, alwaysAddNew, showSuccessMessage)
        }

    private class TypefaceRequestCallback(
        private val fileKey: Pair<String, String>,
        private val callback: (Typeface?) -> Unit,
        private val handler: Handler,
        private val font: FontFamily
    ) : FontsContractCompat.FontRequestCallback() {
        /**
         * When the provider fails, the style's direct url is downloaded instead. Without a url,
         * null is posted so the caller always hears back.
         */
        override fun onTypefaceRequestFailed(reason: Int) {
            log("FONT REQUEST FAILED $reason ${fileKey.second} ${fileKey.first}")

            val url = font.styleUrls[fileKey.second]

            if (url != null)
                handler.fetch(url, callback)
            else
                handler.post { callback(null) }
        }

        override fun onTypefaceRetrieved(typeface: Typeface) {
            // The typeface is cached before it is posted, so requests for the same family and
            // style can hit the cache.
            GOOGLE_TYPEFACES[fileKey] = WeakReference(typeface)

            handler.post {
                callback(typeface)
            }
        }
    }

    fun releaseRequestThread(context: Context) {
        // Quits the thread stored under the context's hashCode, letting messages that are already
        // due finish, and then clears that key.
        REQUEST_THREADS[context.hashCode()]?.apply { quitSafely() }
        REQUEST_THREADS.remove(context.hashCode())
    }

    /** The stock fonts the app offers: the server's font list ([GOOGLE]). */
    val supportedFonts: List<GoogleFontFamily> get() = GOOGLE
}
