package com.dorderio.app.fragments

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.TextView

import com.dorderio.app.Screen
import com.dorderio.app.activity.main.SchedulePostActivity
import com.dorderio.app.activity.main.TeamActivity
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.model.categoryFor
import com.dorderio.app.model.formatCategory
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.network.useCredit
import com.dorderio.app.utilities.AdPlacement
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.AppUtils
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.convertToPx
import com.dorderio.app.utilities.hasPremium
import com.dorderio.app.utilities.hasPro
import com.dorderio.app.utilities.helpfulMessage
import com.dorderio.app.utilities.isBusinessPlan
import com.dorderio.app.utilities.isOrganization
import com.dorderio.app.utilities.isPdfOnly
import com.dorderio.app.utilities.isPermitted
import com.dorderio.app.utilities.isUnlimited
import com.dorderio.app.utilities.loadBitmap
import com.dorderio.app.utilities.shareImage
import com.dorderio.app.utilities.showInterstitial
import com.dorderio.app.utilities.startDownloadService
import com.dorderio.app.utilities.swipe
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.runAfter
import com.dorderio.core.base.isFlagSet
import com.dorderio.core.base.actionBarHeight
import com.dorderio.core.base.formatString
import com.dorderio.core.base.formatNumber
import com.dorderio.core.base.statusBarHeight
import com.dorderio.core.base.ucs
import com.dorderio.core.fragment.Option
import com.dorderio.core.fragment.OptionGrid
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alert
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.requestPermissionsIfNeeded
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.isPermissionDenied
import com.dorderio.core.util.isActive
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.log
import com.dorderio.core.util.screenName
import androidx.core.view.updatePadding
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toUri
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

import org.jetbrains.anko.startActivity

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements Download by supplying project, shareIntent and fragment, and by receiving the service
 * intent in onDownload.
 */
class ExportOptions : OptionGrid<Option>(), Download {
    /**
     * Fixed actions placed ahead of the share targets; getCache lists an action only when its
     * showFor holds for the project and restrictions, and each entry here returns true. icon and
     * title are mutable fields on enum singletons, so every fragment instance shares them.
     */
    enum class MainAction(
            override val iconId: Int,
            override val titleId: Int?,
            val showFor: (Project, JSONObject?) -> Boolean
    ) : Option {
        COPY_LINK(R.drawable.ic_content_copy_24dp, R.string.copy_project_link, { _, _ -> true }),
        DOWNLOAD(R.drawable.ic_file_download_24dp, R.string.download, { _, _ -> true }),
        CONVERT(R.drawable.ic_sync_24dp, R.string.convert, { _, _ -> true }),
        SPLIT_PDF(R.drawable.ic_call_split_24dp, R.string.split_pdf, { _, _ -> true }),
        SHRINK_PDF(R.drawable.ic_trending_down_24dp, R.string.shrink_pdf_file_size, { _, _ -> true }),
        SCHEDULE(R.drawable.ic_access_time_24dp, R.string.schedule_post, { _, _ -> true }),
        TEAM_UP(R.drawable.ic_group_add_24dp, R.string.team_up, { _, _ -> true });

        override var icon: Drawable? = null
        override var title: String? = null
    }

    /**
     * One installed app activity offered as a share target. selected is passed to shareDesign as
     * toMail, which asks for several images as one ZIP; dropsLastPage trims the selection to its
     * first page before sharing.
     */
    internal class ShareTarget(
            context: Context,
            val resolveInfo: ResolveInfo,
            val selected: Boolean,
            val dropsLastPage: Boolean
    ) : Option {
        override var titleId: Int? = null
        override var iconId: Int? = null

        /**
         * Held weakly, so title and icon become null once the package manager is gone; both are
         * reloaded from resolveInfo on every read instead of being cached.
         */
        val packageManager = WeakReference(context.packageManager)

        override val title get() = packageManager.get()?.let { resolveInfo.loadLabel(it)?.toString() }
        override val icon get() = packageManager.get()?.let { resolveInfo.loadIcon(it) }
    }

    /**
     * Empty-state holder for projects that support formats. Its button selects every page,
     * announces the selection through cmdPagesSelected and rebuilds the grid; extra carries this
     * fragment's hashCode so onEventMainThread skips its own event.
     */
    inner class SelectAllHolder(v: View) : EmptyViewHolder(v) {
        init {
            v.findViewById<View>(R.id.bSelectAll).setOnClickListener {
                selectedPages = project.pages.indices.toMutableList()
                Event("cmdPagesSelected", id = toolbarActivity?.hashCode() ?: 0, data = selectedPages, extra = this@ExportOptions.hashCode()).send(0L)
                refresh()
            }
        }
    }

    /**
     * Header row (view type -3) whose title follows the flow; the when is exhaustive over
     * ExportFlow, so a new flow needs a branch here and in getCache.
     */
    private inner class TitleHolder(v: View) : StaticViewHolder(v) {
        init {
            v.findViewById<TextView>(R.id.tvTitle).setText(when (flow) {
                ExportFlow.SHARE -> R.string.share
                ExportFlow.DOWNLOAD -> R.string.download
                ExportFlow.CONVERT -> R.string.convert
                ExportFlow.PRINT -> R.string.order_print
                ExportFlow.SCHEDULE -> R.string.schedule_post
            })
        }
    }

    private inner class LockedHolder(v: View) : OptionViewHolder(v) {
        init {
            // Users with Premium but not Pro see the Premium label; all others see PRO in upper
            // case.
            v.findViewById<TextView>(R.id.tvLocked).text = if (hasPremium && !hasPro) R.string.premium.ucs else R.string.pro.ucs.uppercase()
        }
    }

    /**
     * Set in onCreate before any cache or view code reads it.
     */
    override lateinit var project: Project

    override val screen = Screen.EXPORT_OPTIONS

    /**
     * Parsed from argRestrictions and null without that argument; passed to every showFor call and
     * to isPermitted.
     */
    var restrictions: JSONObject? = null

    /**
     * Item waiting on the storage permission answer; onRequestPermissionsResult either replays it
     * once or drops it.
     */
    var selectedItem: Option? = null
    /**
     * Set in onCreate and cleared by the first refresh that has items, so the automatic download
     * fires at most once per creation.
     */
    var downloadPending = false

    /**
     * The download intent held back while a credit is used; onEventMainThread starts it when an
     * event id matches its hashCode.
     */
    override var shareIntent: Intent? = null

    var flow = ExportFlow.SHARE
    /**
     * Indices into project.pages. Scheduling, sharing and the size check read first(), so they
     * need at least one page; getCache returns no options for an empty list, so the grid cannot
     * reach them then.
     */
    var selectedPages: MutableList<Int> = ArrayList()

    /**
     * Maps a share-target key (package:label) to the formats that target accepts. getCache
     * rebuilds it and a ShareTarget tap reads it; a target found for JPG and then PNG ends up with
     * [JPG, PNG].
     */
    val formatsByPackage = LinkedHashMap<String, List<Format>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments!!
        // The flow arrives as an ordinal, so the order of ExportFlow is part of the argument
        // format; without the argument the SHARE default stays.
        flow = ExportFlow.values()[args.getInt("argExportFlow", flow.ordinal)]
        // If fromJson yields null, an empty Project is used.
        project = args.fromJson("argProject", object : TypeToken<Project>() {}) ?: Project()
        restrictions = if (args.containsKey("argRestrictions")) JSONObject(args.getString("argRestrictions")) else null
        // Saved state takes precedence over the arguments, so recreation keeps the user's current
        // selection; both branches use !!, so the item list must be present in whichever bundle is
        // read.
        selectedPages = if (savedInstanceState != null && savedInstanceState.containsKey("item"))
            savedInstanceState.getIntegerArrayList("item")!!
        else
            args.getIntegerArrayList("item")!!
        // The automatic download runs only on first creation in the DOWNLOAD flow, never after the
        // fragment is recreated from saved state.
        // The PRINT flow (the designs list's Print) starts its PDF the same way.
        downloadPending = savedInstanceState == null && (flow == ExportFlow.DOWNLOAD || flow == ExportFlow.PRINT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copied into an ArrayList because putIntegerArrayList takes that type; onCreate reads it
        // back under the same key.
        outState.putIntegerArrayList("item", ArrayList(selectedPages))
        super.onSaveInstanceState(outState)
    }

    /**
     * Projects with formats get the empty layout that holds the select-all button bound in
     * createEmptyViewHolder.
     */
    override fun getEmptyLayoutId() = if (project.supportsFormats) R.layout.item_export_empty else com.dorderio.core.R.layout.item_empty

    fun handleItemSelected(item: Option) {
        // Because && binds tighter than ||, actions other than download, convert, split, shrink
        // and share targets skip the check; those file actions continue only when
        // requestPermissionsIfNeeded reports the storage permissions. Otherwise the item is stored
        // in selectedItem, and onRequestPermissionsResult calls this method again with it.
        if (item != MainAction.DOWNLOAD && item != MainAction.CONVERT && item != MainAction.SPLIT_PDF
                && item != MainAction.SHRINK_PDF && item !is ShareTarget
                || requestPermissionsIfNeeded(5002, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            when (item) {
                is MainAction -> when (item) {
                    // Without a toolbar activity the whole method returns and nothing is copied.
                    MainAction.COPY_LINK -> project.copyLink(toolbarActivity ?: return)
                    // PDF-only users get an untitled dialog offering PDF only; everyone else
                    // chooses among JPG, PNG and PDF.
                    MainAction.DOWNLOAD -> if (isPdfOnly)
                        showFormatDialogForRes(null, item.titleId!!, Format.PDF)
                    else
                        showFormatDialogForRes(item.titleId, R.string.download_as_s, Format.JPG, Format.PNG, Format.PDF)
                    // Convert offers every Format unless the user is PDF-only or the project
                    // requires a credit; in those cases only JPG, PNG and DOC are offered.
                    MainAction.CONVERT -> if (!isPdfOnly && !project.requiresCredit)
                        showFormatDialogForRes(item.titleId, R.string.convert_to_s, *Format.values())
                    else
                        showFormatDialogForRes(item.titleId, R.string.convert_to_s, Format.JPG, Format.PNG, Format.DOC)
                    MainAction.SPLIT_PDF -> showFormatDialogForRes(null, item.titleId!!, Format.PDF, split = true)
                    // A raw PDF skips the dialog and goes to confirmFullDownload as a shrunk PDF,
                    // without high quality or transparency.
                    MainAction.SHRINK_PDF -> if (project.isRawPdf)
                        confirmFullDownload(Format.PDF, false, false, false, true, null, false)
                    else
                        showFormatDialogForRes(null, item.titleId!!, Format.PDF, shrink = true)
                    // Without the business plan, getItemViewType shows this action locked and a
                    // tap opens the upgrade screen.
                    MainAction.SCHEDULE -> if (isBusinessPlan)
                        // The scheduler gets only the first selected page.
                        requireActivity().startActivity<SchedulePostActivity>("argProject" to project.toJson(), "index" to selectedPages.first())
                    else
                        activity.openUpgrade("Unlock scheduler from export")
                    MainAction.TEAM_UP -> requireActivity().startActivity<TeamActivity>("argProject" to project.toJson())
                }

                is ShareTarget -> formatsByPackage[item.resolveInfo.getShareTargetKey()]?.toTypedArray()?.let { formats ->
                    if (item.dropsLastPage) {
                        // Only the first selected page is kept
                        selectedPages = selectedPages.dropLast(selectedPages.size - 1).toMutableList()
                        // extra is this fragment's hashCode, so its own handler skips the event
                        // while other listeners learn of the trimmed selection.
                        Event("cmdPagesSelected", id = toolbarActivity?.hashCode() ?: 0, data = selectedPages, extra = hashCode()).send(0L)
                        refresh()
                    }

                    val packageName = item.resolveInfo.activityInfo.packageName

                    // When the service knows a pixel size for the package, the first selected page
                    // converted to pixels must match it exactly in both dimensions. Example: a
                    // recommendation of 1080×1080 and a page of 1080×1350 px fails the check and
                    // shows the alert.
                    DownloadProjectService.recommendedSize(packageName)?.let { recommendedSize ->
                        val page = project.pages[selectedPages.first()]

                        val shareSizeMatchesProportions =
                                convertToPx(page.unit, page.width.toFloat()) == recommendedSize.width
                                        && convertToPx(page.unit, page.height.toFloat()) == recommendedSize.height

                        if (!shareSizeMatchesProportions) {
                            // Needs an App entry with this package name, because first fails
                            // without a match.
                            val app = App.values().first { it.packageName == packageName }
                            // The message shows the app title and the recommended width and height
                            // with number formatting; ShareDialogBuilder receives the fragment,
                            // target, package and formats.
                            requireActivity().alert(R.string.the_design_proportions_do_not_match_s1_proportions_s2_etc.formatString(app.title,
                                    "${recommendedSize.width.toInt().formatNumber()}×${recommendedSize.height.toInt().formatNumber()}px"),
                                    R.string.attention.ucs, ShareDialogBuilder(this, item, packageName, formats)).showSafely()

                            // Returning here means shareDesign is not called from this method when
                            // the sizes differ.
                            return
                        }
                    }

                    // title!! needs the package manager to still be referenced; the target's
                    // selected flag becomes toMail.
                    shareDesign(item.title!!, packageName, item.selected, formats)
                }
            }
        } else
            selectedItem = item
    }

    /**
     * Resolves the optional title resource to a string and passes the formats as an array; split
     * and shrink follow a vararg, so callers must name them.
     */
    fun showFormatDialogForRes(
            title: Int?,
            @StringRes res: Int,
            vararg formats: Format,
            split: Boolean = false,
            shrink: Boolean = false
    ) = showFormatDialog(title?.ucs, res, formats, split, shrink)

    /**
     * Either downloads at once when there is nothing to pick, or shows a bottom sheet with one
     * button per supported format and switches for shrink, high quality and transparency. The
     * switches write local vars that the button lambdas read only at click time.
     */
    fun showFormatDialog(
            title: String?,
            @StringRes buttonTextId: Int,
            supportedFormats: Array<out Format>,
            split: Boolean = false,
            toShrink: Boolean = false,
            shareToPackage: String? = null,
            multipleImagesAsZip: Boolean = false
    ) {
        // Kept in a var so the shrink switch can change it; the unchanged toShrink still decides
        // whether that switch appears.
        var shrink = toShrink
        var highQuality = false
        var transparentBackground = false

        if (!multipleImagesAsZip) {
            // Only a package with a known App entry can skip the dialog; any other package gives
            // null here.
            val app = shareToPackage?.let { packageName -> App.values().firstOrNull { it.packageName == packageName } }

            // Nothing to choose from, so the file is downloaded right away
            if (app != null && app.skipsFormatDialog || supportedFormats.singleOrNull()?.isImage == true) {
                // Example: an app that prefers PNG, given [JPG, PNG], gets PNG; otherwise JPG wins
                // when present, and a single format is used as it is.
                val bestFileFormat = when {
                    app != null && app.prefersPng && Format.PNG in supportedFormats -> Format.PNG
                    Format.JPG in supportedFormats -> Format.JPG
                    else -> supportedFormats.first()
                }
                // The final true selects quickQuality in downloadFile; this path does not go
                // through confirmFullDownload, so a partial selection is downloaded as selected.
                downloadFile(bestFileFormat, highQuality, transparentBackground, split, shrink, shareToPackage, multipleImagesAsZip, true)

                return
            }
        }

        // Nothing is shown while the fragment has no activity.
        activity?.let { a ->
            val dialog = BottomSheetDialog(a, 0)

            // Shows the button for a supported format and hides it along with its icon view dBId
            // otherwise.
            fun bindFormatButton(bId: Int, f: Format, dBId: Int): TextView? {
                val button = dialog.findViewById<TextView>(bId)!!
                if (f in supportedFormats) {
                    // Several images shared as one file are labelled as a ZIP, for example PNG
                    // ZIP.
                    val formatName = if (f.isImage && multipleImagesAsZip) "${f.name} ZIP" else f.name
                    button.text = buttonTextId.formatString(formatName)
                    button.setOnClickListener {
                        dialog.dismiss()
                        // The switch values are read when the button is clicked, so any switch
                        // flipped before the tap applies.
                        confirmFullDownload(f, highQuality, transparentBackground, split, shrink, shareToPackage, multipleImagesAsZip)
                    }
                    return button
                }

                button.visibility = View.GONE
                dialog.findViewById<View>(dBId)!!.visibility = View.GONE
                return null
            }

            // Raw PDFs use their own layout; the lookups below use !!, so each layout needs every
            // id it is asked for, and raw PDFs skip the quality and transparency switches.
            dialog.setContentView(if (project.isRawPdf) R.layout.dialog_download_raw_pdf_format_options else R.layout.dialog_download_format_options)
            // Opens fully expanded instead of in the peeking state.
            BottomSheetBehavior.from(dialog.findViewById<View>(R.id.design_bottom_sheet)!!).state = BottomSheetBehavior.STATE_EXPANDED

            dialog.findViewById<TextView>(R.id.tvTitle)!!.apply {
                if (title != null) text = title
                else visibility = View.GONE
            }
            bindFormatButton(R.id.bDownloadJpg, Format.JPG, R.id.ivJpg)
            bindFormatButton(R.id.bDownloadPng, Format.PNG, R.id.ivPng)
            bindFormatButton(R.id.bDownloadPdf, Format.PDF, R.id.ivPdf)
            bindFormatButton(R.id.bDownloadDoc, Format.DOC, R.id.ivDoc)

            // The shrink switch appears only when PDF is the sole format and shrinking was not
            // already requested.
            if (!toShrink && supportedFormats.singleOrNull() == Format.PDF)
                dialog.findViewById<CompoundButton>(R.id.sShrinkFileSize)!!.setOnCheckedChangeListener { _, isChecked ->
                    shrink = isChecked
                }
            else
                dialog.findViewById<View>(R.id.sShrinkFileSize)!!.visibility = View.GONE

            if (!project.isRawPdf) {
                // High quality applies to JPG, PDF and DOC, so a PNG-only dialog hides the switch.
                if (setOf(Format.JPG, Format.PDF, Format.DOC).intersect(supportedFormats.toList()).isNotEmpty()) {
                    dialog.findViewById<CompoundButton>(R.id.sHighQuality)!!.setOnCheckedChangeListener { _, isChecked ->
                        highQuality = isChecked
                    }
                } else {
                    dialog.findViewById<View>(R.id.sHighQuality)!!.visibility = View.GONE
                }

                // Transparency is offered only when PNG is among the formats.
                if (Format.PNG in supportedFormats) {
                    dialog.findViewById<CompoundButton>(R.id.sTransparent)!!.setOnCheckedChangeListener { _, isChecked ->
                        transparentBackground = isChecked
                    }
                } else {
                    dialog.findViewById<View>(R.id.sTransparent)!!.visibility = View.GONE
                }
            }

            // Restores the translucent navigation flag and bar state when the sheet closes,
            // undoing what is done below.
            dialog.setOnDismissListener {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                toolbarActivity?.updateNavigationBar(false)
            }

            // When showSafely returns null, the translucent navigation flag is cleared and the bar
            // is updated for the open sheet; the dismiss listener above reverses both.
            if (dialog.showSafely() == null) {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                toolbarActivity?.updateNavigationBar(true)
            }
        }
    }

    fun confirmFullDownload(
            format: Format,
            high: Boolean,
            transparent: Boolean,
            split: Boolean,
            shrink: Boolean,
            shareToPackage: String?,
            multipleImagesAsZip: Boolean
    ) {
        // Set difference of all page indices minus the selection. With four pages, [0,1,2,3]
        // leaves nothing and the download starts; [0,2] leaves [1,3], so the user is asked through
        // ConfirmFullDownload to take the whole document.
        if ((project.pages.indices - selectedPages).isEmpty())
            downloadFile(format, high, transparent, split, shrink, shareToPackage, multipleImagesAsZip)
        else
            alertCompat(requireContext(), R.string.this_action_does_not_currently_support_selecting_pages_proceed_with_whole_document_q, R.string.sorry,
                ConfirmFullDownload(this, format, high, transparent, split, shrink, shareToPackage, multipleImagesAsZip)).showSafely()
    }

    /** Downloads the whole document with these settings (the proceed of ConfirmFullDownload). */
    fun downloadFileDefaults(format: Format, high: Boolean, transparent: Boolean, split: Boolean, shrink: Boolean,
                             shareToPackage: String?, multipleImagesAsZip: Boolean) {
        // The user's selection is replaced and stays at all pages after this download.
        selectedPages = project.pages.indices.toMutableList()
        downloadFile(format, high, transparent, split, shrink, shareToPackage, multipleImagesAsZip)
    }

    /**
     * Logs the share or download, picks a quality string and gives downloadAs a callback that tags
     * the intent for split, shrink, ZIP and target package.
     */
    fun downloadFile(
            format: Format,
            high: Boolean = false,
            transparent: Boolean = false,
            split: Boolean = false,
            shrink: Boolean = false,
            shareToPackage: String? = null,
            multipleImagesAsZip: Boolean = false,
            actionFromHtmlConfigurator: Boolean = false
    ) {
        val design = screenName() ?: "default"
        if (shareToPackage != null)
            Analytics.logShare(format.label, design)
        else
            Analytics.logDownload(format.label, design)

        // Quality precedence: high quality first, then the configurator's quick quality, then the
        // format's default.
        downloadAs(format, selectedPages.toIntArray(), when {
            high -> format.highQuality
            actionFromHtmlConfigurator -> format.quickQuality
            else -> format.quality
        }, transparent) { intent ->
            if (split || shrink)
                DownloadProjectService.onActionEvent(intent, shrink, split)

            // Images are zipped only for more than one page and only when asked.
            if (selectedPages.size > 1 && format.isImage && multipleImagesAsZip)
                DownloadProjectService.onConvertAsPictures(intent)

            // Tags the intent with the target package.
            shareToPackage?.let { DownloadProjectService.onSharePackage(intent, it, false) }
        }
    }

    /**
     * Package plus label, so two activities of one app with different labels get separate format
     * lists; activity!! requires an attached fragment.
     */
    fun ResolveInfo.getShareTargetKey() = "${activityInfo.packageName}:${loadLabel(activity!!.packageManager)}"

    /**
     * Called on refresh because usesCache is true; with no selected page it returns nothing, so
     * the empty view shows instead.
     */
    override fun getCache(): List<Option> {
        if (selectedPages.isEmpty())
            return emptyList()

        // Packages of the apps that the selected pages were made for
        val suggestedPackages = ArrayList<String>()
        // Organizations get App.WATTPAD suggested regardless of the pages.
        if (isOrganization)
            suggestedPackages.add(App.WATTPAD.packageName)

        // Cleared first so keys from an earlier build do not survive; the share-target queries
        // below fill it again.
        formatsByPackage.clear()

        for (p in selectedPages) {
            val slide = project.pages[p]

            // With swipe set the page's own format category is used, otherwise its category for
            // the project type.
            val categoryId = if (swipe) slide.formatCategory else slide.categoryFor(project.type)

            // Case-insensitive prefix match of the category against the App enum name.
            val matchesFormat = { app: App -> categoryId != null && categoryId.startsWith(app.name, true) }

            when {
                // The first matching branch wins, so a category that matches two apps suggests
                // only the earlier one; duplicates across pages do no harm because the list is
                // only tested with in.
                categoryId == null -> Unit
                matchesFormat(App.FACEBOOK) || categoryId.contains("_fb_", true) -> {
                    suggestedPackages.add(App.FACEBOOK.packageName)
                    suggestedPackages.add(App.FACEBOOK_LITE.packageName)
                }
                matchesFormat(App.TWITTER) -> suggestedPackages.add(App.TWITTER.packageName)
                matchesFormat(App.INSTAGRAM) || categoryId == "socialposts_collages" -> suggestedPackages.add(App.INSTAGRAM.packageName)
                matchesFormat(App.PINTEREST) -> suggestedPackages.add(App.PINTEREST.packageName)
                matchesFormat(App.TUMBLR) -> suggestedPackages.add(App.TUMBLR.packageName)
                matchesFormat(App.LINKEDIN) -> suggestedPackages.add(App.LINKEDIN.packageName)
                matchesFormat(App.SNAPCHAT) -> suggestedPackages.add(App.SNAPCHAT.packageName)
                matchesFormat(App.WATTPAD) || categoryId.startsWith("ebook") -> suggestedPackages.add(App.WATTPAD.packageName)
            }
        }

        // Every MainAction whose showFor holds, in enum order, collected as Option so share
        // targets can join the same list.
        val options = MainAction.values().filterTo(ArrayList<Option>()) {
            it.showFor(project, restrictions)
        }

        // The action of the current flow goes first
        val first = when (flow) {
            ExportFlow.SHARE -> null
            ExportFlow.DOWNLOAD -> MainAction.DOWNLOAD
            ExportFlow.CONVERT -> MainAction.CONVERT
            ExportFlow.PRINT -> null
            ExportFlow.SCHEDULE -> MainAction.SCHEDULE
        }

        if (first != null) {
            val position = options.indexOf(first)
            if (position > -1)
                // Moves the flow's action to the front: in the CONVERT flow, COPY_LINK, DOWNLOAD,
                // CONVERT becomes CONVERT, COPY_LINK, DOWNLOAD.
                options.add(0, options.removeAt(position))
        }

        // Share targets are listed only when the restrictions permit function_share_file.
        if (isPermitted(restrictions, "function_share_file")) {
            activity?.run {
                if (App.WATTPAD.packageName in suggestedPackages) {
                    // Hardcode the Wattpad actions before the regular ones
                    val intent = Intent(Intent.ACTION_VIEW, "wattpad://myworks/covers/upload".toUri())

                    // Each activity answering this view intent goes ahead of the actions, accepts
                    // only JPG and PNG, and trims the selection to one page when tapped.
                    val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
                    options.addAll(0, resolveInfoList.map { resolveInfo ->
                        formatsByPackage[resolveInfo.getShareTargetKey()] = listOf(Format.JPG, Format.PNG)

                        ShareTarget(this, resolveInfo, selected = false, dropsLastPage = true)
                    })
                }

                // This app's own package is left out of the share targets.
                val ownPackageName = packageName

                val shareTargets = ArrayList<ResolveInfo>()

                // Queries activities for the mime type, or else the first format's, and skips this
                // app and packages already present as a ShareTarget in options. A key is added to
                // shareTargets only the first time it is seen, and each query appends its formats
                // to that key's list.
                fun findShareTargets(vararg formats: Format, mimeType: String? = null, multiple: Boolean = false): List<ResolveInfo> {
                    val intent = Intent(if (multiple) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND)
                            .setType(mimeType ?: formats.first().mimeType)

                    return packageManager.queryIntentActivities(intent, 0).filter { resolveInfo ->
                        resolveInfo.activityInfo.packageName != ownPackageName && options.none {
                            it is ShareTarget && it.resolveInfo.activityInfo.packageName == resolveInfo.activityInfo.packageName
                        }
                    }.onEach { resolveInfo ->
                        val key = resolveInfo.getShareTargetKey()
                        if (key !in formatsByPackage)
                            shareTargets.add(resolveInfo)
                        formatsByPackage[key] = (formatsByPackage[key] ?: emptyList()) + formats
                    }
                }

                // Apps that accept a ZIP of several images; their targets are preselected, so they
                // receive the pages as one ZIP.
                val zipShareTargets: List<ResolveInfo>?
                if (project.supportsFormats) {
                    // Image formats are queried first, then ZIP, then the others, so each key's
                    // format list keeps that order; with several pages, image queries use
                    // ACTION_SEND_MULTIPLE.
                    Format.values().filter { it.isImage && it.canShare }.forEach { format ->
                        findShareTargets(format, multiple = selectedPages.size > 1 && format.isImage)
                    }

                    zipShareTargets = if (selectedPages.size > 1)
                        findShareTargets(Format.JPG, Format.PNG, mimeType = "application/zip")
                    else
                        null

                    // isImage is false for these formats, so these queries use ACTION_SEND.
                    Format.values().filter { !it.isImage && it.canShare }.forEach { format ->
                        findShareTargets(format, multiple = selectedPages.size > 1 && format.isImage)
                    }
                } else {
                    // Without format support, only single JPG targets are looked up.
                    findShareTargets(Format.JPG)

                    zipShareTargets = null
                }

                if (shareTargets.size > 1)
                    // The sort is stable: suggested packages move ahead and the rest keep their
                    // query order.
                    shareTargets.sortWith(compareBy { if (it.activityInfo.packageName in suggestedPackages) 0 else 1 })

                for (resolveInfo in shareTargets) {
                    // Preselected targets make shareDesign bundle the images as a ZIP.
                    val selectedByDefault = zipShareTargets != null && zipShareTargets.contains(resolveInfo)
                    options.add(ShareTarget(this, resolveInfo, selectedByDefault, dropsLastPage = false))
                }
            }
        }

        return options
    }

    // VIEWS

    override fun usesCache() = true

    /**
     * -3 is the header type; 1 is the locked type that getItemViewType gives the SCHEDULE action.
     */
    override fun getLayoutId(viewType: Int) = when (viewType) {
        -3 -> R.layout.item_export_header
        1 -> R.layout.item_export_option_locked
        else -> R.layout.item_export_option
    }

    /**
     * Only actions are tinted; share targets get 0 and keep their app icons.
     */
    override fun getIconTint(position: Int, item: Option) = when (item) {
        is MainAction -> R.color.iconActive
        else -> 0
    }

    /**
     * The single header row is the TitleHolder.
     */
    override val headerCount get() = 1

    override fun canRefresh() = false

    override fun animatesItems() = false

    /**
     * Only SCHEDULE without the business plan gets the locked layout.
     */
    override fun getItemViewType(position: Int) = if (items[position] == MainAction.SCHEDULE && !isBusinessPlan) 1 else 0

    /**
     * Four columns on wide screens, three otherwise.
     */
    override val spanCount get() = if (isWide()) 4 else 3

    override fun updateLayout(enterAnimation: Boolean) {
        super.updateLayout(enterAnimation)

        // The top padding clears the status bar, plus the action bar while the toolbar is shown.
        recyclerView.updatePadding(top = statusBarHeight(this) + if (isToolbarHidden()) 0 else actionBarHeight())
    }

    override val emptyTextRes get() = R.string.select_one_or_more_pages_to_share_or_download

    override fun createViewHolder(v: View, viewType: Int) = when (viewType) {
        -3 -> TitleHolder(v)
        1 -> LockedHolder(v)
        else -> OptionViewHolder(v)
    }

    /**
     * Matches getEmptyLayoutId: only projects with formats get the select-all layout.
     */
    override fun createEmptyViewHolder(v: View) = if (project.supportsFormats) SelectAllHolder(v) else EmptyViewHolder(v)

    override val fragment: ScreenFragment get() = this

    /**
     * Answers the 5002 request from handleItemSelected. On denial the stored item is dropped with
     * a toast; on grant it is replayed after 500 ms and then cleared, so a later result cannot run
     * it again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 5002) {
            if (grantResults.isPermissionDenied()) {
                toast(R.string.s_need_access_to_your_downloads_folder_to_save_your_file.formatString(AppUtils.appName))

                selectedItem = null
            } else {
                runAfter(500L) {
                    selectedItem?.let {
                        handleItemSelected(it)
                        selectedItem = null
                    }
                }
            }
        }
    }

    /** The PRINT flow's PDF request: its file goes to Android's print manager once downloaded. */
    var printRequest: String? = null

    /**
     * Receives the service intent. In PRINT the request id is kept for cmdFileDownloaded;
     * otherwise a one-time help message ends the activity when dismissed, or
     * showExportDoneAndFinish runs at once.
     */
    override fun onDownload(intent: Intent) {
        // The PRINT flow had no end here: the screen stays until the PDF can be printed (cmdFileDownloaded).
        if (flow == ExportFlow.PRINT) {
            printRequest = intent.getStringExtra("request_id")
            return
        }
        val infoId = if (DownloadProjectService.isShare(intent)) R.string.please_wait_for_your_design_being_prepared_for_sharing else R.string.check_your_notifications_for_requested_download

        if (userPrefs.isFlagSet("prefsKeyDoNotShowExportHelp")) {
            showExportDoneAndFinish(intent)
        } else {
            // A null dialog falls back to the same ending as when the flag is set.
            val dialog = helpfulMessage("prefsKeyDoNotShowExportHelp", infoId, R.string.pull_screen_down_from_the_top_to_see_the_progress, {})
            if (dialog != null)
                // This path finishes without the interstitial shown by showExportDoneAndFinish.
                dialog.setOnDismissListener { activity?.finish() }
            else
                showExportDoneAndFinish(intent)
        }
    }

    override fun onItemClick(v: View, position: Int) {
        val action = items[position]
        // The click is posted as an event with this fragment's id. This fragment runs an action
        // only from a cmdExecuteAction event carrying its own hashCode.
        Event("cmdExecuteAction", id = hashCode(), data = action).send(0L)
    }

    override fun refresh(items: Collection<Option>?) {
        super.refresh(items)

        // Waits for a non-empty item list, so the download starts only after the grid is built;
        // PRINT downloads the selected pages as PDF directly, while DOWNLOAD goes through the
        // permission check and the format dialog.
        if (downloadPending && items != null && !items.isEmpty()) {
            downloadPending = false
            if (flow == ExportFlow.PRINT) downloadFile(Format.PDF) else handleItemSelected(MainAction.DOWNLOAD)
        }
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyPremiumUnlocked", "cmdNotifyProUnlocked" -> filter()
            "cmdPagesSelected" -> {
                // Only selections sent for this fragment's activity count, and events whose extra
                // is this fragment's hashCode are skipped, so its own changes are not applied
                // twice.
                if (event.id == (toolbarActivity?.hashCode() ?: 0) && event.extra != hashCode()) {
                    selectedPages = event.data as MutableList<Int>

                    recyclerView.requestLayout()

                    refresh()
                }
            }
            "cmdExecuteAction" -> if (event.id == hashCode()) handleItemSelected(event.data as Option)
            "cmdFileDownloaded" -> (event.obj as? ConversionStatus)?.takeIf { printRequest != null && it.id == printRequest }?.let {
                // Runs only for the status whose id equals printRequest; filePaths is a JSON array
                // string, and its first path is printed under the project title.
                requireActivity().getSystemService(PrintManager::class.java).print(project.title, PdfPrintAdapter(File(JSONArray(it.filePaths).getString(0))), null)
            }
            "cmdUseCreditOnProject", "cmdNotifySharedLove" -> {
                val intent = shareIntent
                // A credit or share event whose id equals the parked intent's hashCode sends that
                // intent to the download service.
                if (intent != null && event.id == intent.hashCode())
                    startDownloadService(shareIntent!!)
            }
        }
    }

    /**
     * Projects with formats go to the format dialog with the target package. Otherwise the first
     * selected page is loaded as a bitmap from getUrlForSize and shared to the package.
     */
    fun shareDesign(title: String, packageName: String, toMail: Boolean, formats: Array<Format>) {
        Analytics.logShare("design", screenName() ?: "default")

        if (project.supportsFormats)
            showFormatDialog(title, R.string.share_as_s, formats, shareToPackage = packageName, multipleImagesAsZip = toMail)
        else if (activity.isAlive()) {
            try {
                val pageIndex = selectedPages.first()
                val imageUrl = project.pages[pageIndex].getUrlForSize("/1754/")
                // Held weakly so the pending bitmap callback does not keep the activity alive.
                val alertActivity = WeakReference(activity)

                showProgress(R.string.preparing_post)

                if (isOnScreen()) {
                    // shouldContinue stops the load once the fragment is no longer active; the
                    // progress shown above is hidden when the bitmap arrives.
                    loadBitmap(imageUrl, shouldContinue = { isActive }) { bitmap ->
                        hideProgress()
                        alertActivity.get()?.shareImage(bitmap, packageName)
                    }
                }
            } catch (t: Throwable) {
                // Any failure in this block, such as an empty selection, is only logged.
                log(6, t)
            }
        }
    }

    fun showExportDoneAndFinish(intent: Intent) {
        val placement = try {
            // The placement name is share_from_ or download_from_ plus the screen name, converted
            // to an enum name; any name AdPlacement lacks gives a null placement.
            AdPlacement.valueOf(((if (DownloadProjectService.isShare(intent)) "share_from_" else "download_from_") + fragment.screenName()!!).toEnumName())
        } catch (t: Throwable) {
            null
        }

        fragment.activity?.showInterstitial(placement)

        activity?.finish()
    }

    /**
     * Builds the service intent and lets action tag it. For credit projects without unlimited use,
     * the intent is parked in shareIntent and a credit is requested, and the matching event starts
     * it later; otherwise the service starts at once.
     */
    fun downloadAs(format: Format, pages: IntArray, quality: String, transparent: Boolean, action: ((Intent) -> Unit)?) {
        Analytics.log("Download ${project.title} from ${fragment.screenName() ?: "default"} as ${format.label} quality $quality transparent $transparent pages ${pages.joinToString()}")

        fragment.activity?.let { activity ->
            val downloadAsIntent = DownloadProjectService.newIntent(activity, project, format, quality, transparent, pages)

            // Tagging happens before parking, so a later start keeps the split, shrink, ZIP and
            // package settings.
            action?.invoke(downloadAsIntent)

            if (fragment.activity.isAlive()) {
                if (project.requiresCredit && !isUnlimited) {
                    // onEventMainThread matches later credit events against this intent's
                    // hashCode.
                    shareIntent = downloadAsIntent
                    fragment.showProgress(R.string.loading)
                    useCredit(fragment.activity) {
                        hideProgress()
                    }
                } else
                    startDownloadService(downloadAsIntent)
            }
        }
    }
}

/** Hands the PDF [file] to the print manager as it is. */
private class PdfPrintAdapter(private val file: File) : PrintDocumentAdapter() {
    /**
     * No page count is set, so the document is reported with an unknown count; true marks the
     * layout as changed, so the print system asks for a write.
     */
    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal?,
                          callback: LayoutResultCallback, extras: Bundle?) =
        callback.onLayoutFinished(PrintDocumentInfo.Builder(file.name).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true)

    override fun onWrite(pages: Array<out PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
                         callback: WriteResultCallback) {
        // Copies the whole file whatever page ranges were asked for, then reports all pages as
        // written.
        file.inputStream().use { it.copyTo(FileOutputStream(destination.fileDescriptor)) }
        callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
    }
}
