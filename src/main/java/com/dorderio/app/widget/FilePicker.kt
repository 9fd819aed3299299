/*
 * Builds and handles a horizontally scrolling list of places to pick files from, mixing fixed
 * FileSource entries with other apps that answer a get-content intent. onCreate reads the
 * arguments (mime type, extra types, caller id, flow flags) that the intent getter, getCache and
 * click handling rely on, so it must run before any of them. getCache filters the FileSource
 * values by flow and availability, then queries the package manager and either swaps a matching
 * known source for the resolved app or appends the app. A click posts an event, starts an activity
 * or launches the picker intent, and onActivityResult turns the returned URI or clip data into
 * events tagged with callerId.
 */
package com.dorderio.app.widget

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorderio.app.Dorderio
import com.dorderio.app.EventParams
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.main.FormatSelectionActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileSource
import com.dorderio.core.fragment.PickerItem
import com.dorderio.app.model.ResolvedApp
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.launchFilePicker
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.gson
import com.dorderio.core.base.resString
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.analyticsValue
import com.dorderio.core.util.contentIntent
import com.dorderio.core.util.customTitle
import com.dorderio.core.util.hasValue
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logError
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.mimeTypeArgument
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.resultOk
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CancellationException

/**
 * List items are PickerItem values: the fixed entries are FileSource constants and the rest are
 * ResolvedApp instances, and the click, selectable and view-type checks compare items against
 * FileSource constants.
 */
class FilePicker : OptionsDialogFragment<PickerItem>() {
    companion object {
        /**
         * View type for FileSource entries whose app is App.THIS, giving them their own item
         * layout; every other item uses type 0.
         */
        private const val THIS_APP_VIEW = 1

        private val EXCLUDED_PACKAGES = setOf(
                "com.google.android.contacts",
                "com.android.soundrecorder",
                "com.samsung.android.app.contacts",
                "com.samsung.android.app.soundpicker"
        )
    }

    /**
     * An item with every field null; ten copies fill placeholderItems, and onItemClick ignores
     * clicks on it.
     */
    private object PlaceholderItem : PickerItem {
        override val iconId: Int? = null
        override val icon: Drawable? = null
        override val titleId: Int? = null
        override val title: String? = null
        override val packageName: String? = null
        override val contentDescription: String? = null
    }

    /**
     * These three flags are overwritten from the arguments in onCreate.
     */
    var createFlow = false
    var pdfConvertFlow = false
    var multiSelect = false

    private lateinit var mimeType: String
    private var extraMimeTypes: Array<String>? = null
    /**
     * Attached to every posted Event so the receiver can match the result to its request; stays 0
     * when the "index" argument is absent.
     */
    private var callerId = 0

    override val placeholderItems: List<PickerItem> by lazy {
        ArrayList<PickerItem>().apply {
            for (i in 0 until 10)
                add(PlaceholderItem)
        }
    }

    override val name = "File Picker"

    override val fillAdaptiveIcon = true

    override val nonAdaptiveIconPaddingDp = 14

    private val llAddFolder by ViewProperty<View>(this, R.id.llAddFolder)
    private val llCustomFormat by ViewProperty<View>(this, R.id.llCustomFormat)
    private val vDivider by ViewProperty<View>(this, R.id.vDivider)

    private val intent get() = if (extraMimeTypes == null) {
        if (mimeType.startsWith("image"))
            contentIntent(mimeType)
        else {
            contentIntent("*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, supportedMimeTypes)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect)
        }
    } else {
        contentIntent("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, supportedMimeTypes)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect)
    }

    override fun getCache(): List<PickerItem> {
        // Example: mimeType "application/pdf" with extras ["image/jpeg"] gives true, but false
        // once pdfConvertFlow is set.
        val mayReceiveImage = mimeType.startsWith("image") ||
                (!pdfConvertFlow && extraMimeTypes?.any { it.startsWith("image") } == true)

        // The first filter decides by flow which sources are offered: MY_PDFS only in the convert
        // flow, or in the create flow for PDFs when isPdfEditor is false and hasAnnotator is true.
        val fileSources = FileSource.values()
            .filter {
                when (it) {
                    FileSource.MY_PDFS -> pdfConvertFlow || (createFlow && !isPdfEditor && hasAnnotator && mimeType == "application/pdf")

                    FileSource.FILES -> true

                    FileSource.GALLERY -> mayReceiveImage

                    FileSource.GOOGLE_PHOTOS -> mayReceiveImage

                    else -> true
                }
            }.filter {
                // The second filter checks that each offered source is usable; GOOGLE_PHOTOS and
                // the else branch ask their app through runBlocking, which blocks the calling
                // thread until the check finishes.
                when (it) {
                    FileSource.MY_PDFS
                            ->
                                runCatching {
                                    // In the convert flow, any non-empty entry in Cache.projects
                                    // or Cache.files is enough; otherwise the stored PDF URL list
                                    // decides.
                                    if (pdfConvertFlow && (Cache.projects.values.any { it.isNotEmpty() } || Cache.files.values.any { it.isNotEmpty() }))
                                        true
                                    else {
                                        val type = object : TypeToken<List<String>>() {}.type
                                        // The default "[]" makes a missing preference an empty
                                        // list, which hides MY_PDFS.
                                        val pdfUrlsJson = userPreferences.getString("prefsKeyPdfUrls", "[]")!!

                                        // Parses the list, retrying once with duplicate keys removed when Gson rejects them
                                        fun parsePdfUrls(json: String): List<String>? {
                                            // Cancellation is rethrown; on a duplicate-key error
                                            // the JSON is read as a generic value, written back to
                                            // a string and parsed again as List<String>. Any other
                                            // failure is logged and yields null.
                                            val result = runCatching { gson().fromJson<List<String>>(json, type) }
                                                .onFailure { if (it is CancellationException) throw it }
                                            val e = result.exceptionOrNull() ?: return result.getOrNull()
                                            if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                                                logWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", e))
                                                val retry = runCatching {
                                                    gson().fromJson<Any>(json, object : TypeToken<Any>() {}.type)
                                                        ?.let { toJsonString(it) }
                                                        ?.let { gson().fromJson<List<String>>(it, type) }
                                                }
                                                    .onFailure { if (it is CancellationException) throw it }
                                                val retryError = retry.exceptionOrNull() ?: return retry.getOrNull()
                                                logError(Exception("$type cannot be deserialized from $json", retryError))
                                            } else
                                                logError(Exception("$type cannot be deserialized from $json", e))
                                            return null
                                        }

                                        // Unparseable stored JSON falls back to parsing "[]", an
                                        // empty list, so MY_PDFS is hidden instead of failing; any
                                        // other exception reaches getOrDefault(false).
                                        val pdfUrls: List<String> = parsePdfUrls(pdfUrlsJson) ?: parsePdfUrls("[]")!!
                                        pdfUrls.isNotEmpty()
                                    }
                                }
                                    .onFailure { if (it is CancellationException) throw it }
                                    .getOrDefault(false)

                    FileSource.FILES -> true

                    FileSource.GOOGLE_PHOTOS
                            ->
                                runBlocking {
                                    it.app.isAvailable(this@FilePicker)
                                }

                    FileSource.GALLERY -> true

                    else
                        ->
                            runBlocking {
                                it.app.isAvailable(this@FilePicker)
                            }
                }
            }
            .toMutableList<PickerItem>()
            .apply {
                // FILES passes both filters every time, so index 1 always exists after a removal.
                // GALLERY is inserted last, so for image requests the list starts with the first
                // source, then GALLERY, then GOOGLE_PHOTOS.
                if (mimeType.startsWith("image")) {
                    if (remove(FileSource.GOOGLE_PHOTOS))
                        add(1, FileSource.GOOGLE_PHOTOS)
                    if (remove(FileSource.GALLERY))
                        add(1, FileSource.GALLERY)
                }
            }

        // Read once so the package query and the exclusions below use the same intent.
        val intent = intent
        // Without an attached activity no extra apps are listed.
        val intentActions = activity?.run {
            val resolveInfos = packageManager.queryIntentActivities(intent, 0)
            val excludedNativePackages = EXCLUDED_PACKAGES + if (mayReceiveImage) emptyList() else listOf(FileSource.GOOGLE_PHOTOS.packageName)
            // The "pdf" object of the app settings may hold excluded_file_picker_apps and
            // gallery_apps arrays; a missing array excludes nothing.
            val pdfSettings = Dorderio.appSettings()?.optJSONObject("pdf")
            val jaExcludedPackages = pdfSettings?.optJSONArray("excluded_file_picker_apps")
            val jaGalleryPackages = pdfSettings?.optJSONArray("gallery_apps")

            resolveInfos.asSequence()
                .filter {
                    // Apps excluded natively or by the app settings, and gallery apps unless images may be picked
                    it.activityInfo?.packageName?.let { packageName ->
                        packageName !in excludedNativePackages &&
                                (jaExcludedPackages == null || !jaExcludedPackages.hasValue(packageName)) &&
                                (mayReceiveImage || jaGalleryPackages == null || !jaGalleryPackages.hasValue(packageName))
                    } == true
                }
                .mapNotNull {
                    val resolvedApp = ResolvedApp(this, it)
                    val packageName = resolvedApp.packageName
                    // Matching is by package name. A known source that resolves is replaced in
                    // place by its ResolvedApp and dropped from the appended list, so it appears
                    // once, in its fixed position.
                    val i = fileSources.indexOfFirst { it.packageName == packageName }
                    if (i < 0) {
                        logDebug("File picker eligible app found: $packageName (${if (packageManager != null) resolvedApp.label else null})")
                        resolvedApp
                    } else {
                        // A known file source is replaced by the resolved app
                        logDebug("${fileSources[i]} app found: $packageName")
                        fileSources[i] = resolvedApp
                        null
                    }
                }
                .toList()
        } ?: emptyList()

        // Known sources come first, then the other apps in the order the package manager returned
        // them.
        return fileSources + intentActions
    }

    override val layoutId = R.layout.dialog_file_picker

    override val title: CharSequence
        get() = customTitle(this) ?: Firebase.remoteConfig.getString("file_picker_title").run {
            when (this) {
                "add" -> R.string.add_from
                "open" -> R.string.open_from
                "select" -> R.string.select_from
                else -> R.string.import_from
            }.let { resString(it) }
        }

    override fun getItemLayoutId(viewType: Int) = when (viewType) {
        THIS_APP_VIEW -> R.layout.item_app_option_self
        else -> R.layout.item_app_option
    }

    override fun setupLayoutManager() {
        super.setupLayoutManager()

        (layoutManager as? LinearLayoutManager)?.apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        val view = contentView
        // Only the end padding changes, to 12 dp; the other sides keep their values.
        view.setPaddingRelative(view.paddingStart, view.paddingTop, dpToPx(12), view.paddingBottom)

        customTitle(this)?.let {
            tvTitle?.text = it
        }

        // The divider, custom format row and add folder row are shown only in the create flow.
        vDivider.isVisible = createFlow

        if (createFlow) {
            if (CreateFlow.CUSTOM_FORMAT.isDisplayed.invoke())
                llCustomFormat.run {
                    isVisible = true

                    setOnClickListener {
                        // The dialog is dismissed even when no intent could be built.
                        newIntentForClass<FormatSelectionActivity>(Pair("UNITS", arrayOf("cm", "mm", "in")))?.run {
                            startActivity(this)
                        }

                        dismiss()
                    }
                }

            llAddFolder.run {
                isVisible = true
                (parent as? View)?.isVisible = true

                setOnClickListener {
                    // Tracks the choice, posts the add-folder action for the caller, then
                    // dismisses.
                    Analytics.track("Selected create flow", EventParams.of("option", analyticsValue(CreateFlow.ADD_FOLDER)))

                    Event(
                        "cmdExecuteAction",
                        callerId = callerId,
                        data = CreateFlow.ADD_FOLDER
                    ).post()

                    dismiss()
                }
            }
        }
    }

    override fun getItemViewType(position: Int) =
        if ((items[position] as? FileSource)?.app == App.THIS) THIS_APP_VIEW else 0

    /**
     * Only MY_PDFS, FILES and GALLERY defer to the base class; every other item returns 0.
     */
    override fun isItemSelectable(position: Int, item: PickerItem): Int =
            if (item == FileSource.MY_PDFS || item == FileSource.FILES || item == FileSource.GALLERY)
                super.isItemSelectable(position, item)
            else
                0

    override fun onItemClick(v: View, position: Int) {
        val item = items[position].takeIf { it != PlaceholderItem } ?: return
        val intent = intent

        when (item) {
            // MY_PDFS never launches a picker: it posts the FileSource itself as data together
            // with the argEditing flag.
            FileSource.MY_PDFS -> {
                Event(
                    "cmdExecuteAction",
                    null,
                    callerId,
                    null,
                    item,
                    null,
                    null,
                    null,
                    null,
                    arguments?.getBoolean("argEditing")
                ).post()

                dismiss()
                return
            }

            // Drive and Files keep the intent without a target package.
            FileSource.GOOGLE_DRIVE, FileSource.FILES -> {
            }

            // Gallery opens the in-app photo picker in the CONVERT_IMAGE flow instead of the
            // content intent.
            FileSource.GALLERY -> {
                newIntentForClass<PhotoPickerActivity>(Pair("argMediaPickingFlow", "CONVERT_IMAGE"))?.run {
                    startActivity(this)
                }

                dismiss()

                return
            }

            else -> if (item.packageName != App.FILES.packageName) {
                intent.setPackage(item.packageName)
            }
        }

        // The position goes along with the intent and hasAnnotator.
        launchFilePicker(this, intent, position, hasAnnotator)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A single URI takes precedence; clip data is read only when data.data is null.
        if (resultCode == resultOk(this) && data?.data != null) {
            data.data?.let {
                Event(
                    "cmdFileSelected",
                    callerId = callerId,
                    data = it
                ).post()
            }
        } else if (resultCode == resultOk(this) && data != null) {
            data.clipData?.let { clipData ->
                val supportedMimeTypes = supportedMimeTypes
                // Entries containing '*' are checked as patterns in which '*' matches any text;
                // all others need an exact match.
                val supportedWildCardMimeTypes = supportedMimeTypes.filter { '*' in it }

                val supportedWildCardMimeTypesRegex by lazy { supportedWildCardMimeTypes.map { it.split('*').joinToString(".*") { part -> Regex.escape(part) }.toRegex() } }

                fun isUnsupportedMimeType(mimeType: String) =
                    mimeType !in supportedMimeTypes && supportedWildCardMimeTypesRegex.none { it.matches(mimeType) }

                clipData.description?.let { description ->
                    for (i in 0 until description.mimeTypeCount) {
                        // One unsupported type aborts the whole selection before any event is
                        // posted. For PDF requests the TTF message is reused with "TTF" replaced
                        // by "PDF".
                        if (isUnsupportedMimeType(description.getMimeType(i))) {
                            if (this.mimeType == "application/pdf") {
                                toast(
                                    this,
                                    resString(R.string.please_select_a_ttf_file).replace("TTF", "PDF")
                                )
                            } else {
                                toast(this, R.string.unsupported_file_format)
                            }

                            // The picker stays open so that another file can be chosen
                            return
                        }
                    }
                }

                val uris = ArrayList<Uri>()

                for (i in 0 until clipData.itemCount) {
                    // An item without a URI also aborts the selection with no event and no
                    // dismiss.
                    clipData.getItemAt(i)?.uri?.let {
                        uris += it
                    } ?: run {
                        toast(this, R.string.unsupported_file_format)

                        return
                    }
                }

                Event(
                        "cmdFilesSelected",
                        callerId = callerId,
                        data = uris
                ).post()
            }
        }

        // Reached on cancelled or failed results, single-file results, accepted multi-file results
        // and results with neither URI nor clip data.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mime type argument is required; the non-null assertion throws when it is missing,
        // and the lateinit field must be set before the intent getter or getCache run.
        mimeType = mimeTypeArgument(this)!!
        extraMimeTypes = arguments?.getStringArray(Intent.EXTRA_MIME_TYPES)
        callerId = arguments?.getInt("index", callerId) ?: callerId
        createFlow = arguments?.getBoolean("argCreateFlow") ?: false
        // Any argPdfConvertAction of 0 or more enables the convert flow; an absent value becomes
        // -1 and leaves it off.
        pdfConvertFlow = (arguments?.getInt("argPdfConvertAction", -1) ?: -1) > -1
        multiSelect = arguments?.getBoolean("argMultiSelect") ?: false
    }

    private val supportedMimeTypes
        get() = extraMimeTypes?.let { extras ->
            extras.plus(mimeType)
        } ?: arrayOf(mimeType)
}
