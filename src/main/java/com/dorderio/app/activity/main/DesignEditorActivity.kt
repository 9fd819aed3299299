package com.dorderio.app.activity.main

import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.EditorElement
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.showError
import com.dorderio.app.model.Media
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.model.Size
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.openApp
import com.dorderio.app.utilities.openStoreListing
import com.dorderio.app.utilities.showDoNotShowAgainDialog
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.core.base.activityOrNull
import com.dorderio.core.base.runAfter
import com.dorderio.core.base.string
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.showCompat
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.core.util.toKey
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import android.content.Intent
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.flow.MutableStateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.Template
import com.dorderio.app.utilities.defaultRestrictions
import com.dorderio.core.base.gson
import org.json.JSONArray
import java.util.ArrayDeque
import org.json.JSONObject

class DesignEditorActivity : Hilt_DesignEditorActivity(
    arrayOf(
        EditorTopBarActionType.ANIMATION,
        EditorTopBarActionType.LAYERS,
        EditorTopBarActionType.UNDO,
        EditorTopBarActionType.REDO,
        EditorTopBarActionType.MORE,
        EditorTopBarActionType.PRINT,
        EditorTopBarActionType.DOWNLOAD,
        EditorTopBarActionType.SHARE
    )
) {

    override fun createWebViewClient(): WebViewClient = DesignEditorWebViewClient(this, editorUrl())

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        eventBus?.subscribe("project.design.removed", DesignRemovedHandler(this))
        eventBus?.subscribe("design.image.checkQuality.start", ImageQualityCheckStartHandler(this))
        eventBus?.subscribe("design.image.checkQuality.result", ImageQualityCheckResultHandler(this))
        eventBus?.subscribe("editor.printing.imagesQualityChecked", PrintingImagesQualityCheckedHandler(this))
        // A page the editor page added is told by the design it then saves (ProjectSavedHandler).
        val pageAdded = Ref.BooleanRef()
        eventBus?.subscribe("design.page.added", PageAddedHandler(this, pageAdded))
        eventBus?.subscribe("project.design.saved", ProjectSavedHandler(this, pageAdded))
        // The page's elements as last changed; a video whose source the page replaced refreshes its actions (onVideoSourceUpdated).
        eventBus?.subscribe("design.page.changed") { page, _, _ -> page?.optJSONArray("elements")?.let { ja -> elements.clear(); (0 until ja.length()).mapNotNullTo(elements) { ja.optJSONObject(it)?.let { jo -> EditorElement(jo, restrictions, false) } } } }
        eventBus?.subscribe("design.video.source.updated") { json, text, url -> onVideoSourceUpdated(json, text, url) }
    }

    /** Background work's weak hold on this screen. */
    val activityRef by lazy { com.dorderio.core.util.ActivityRef(this) }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            // The print steps: the page shows its bleed (ImageQualityCheck), or checks its images' quality.
            "cmdCheckBleed" -> ImageQualityCheck(this)()
            "cmdCheckImageQuality" -> startImageQualityCheck()
            "cmdDeselectVideo" -> if (event.text == selectedElementId) resetCanvasSelection()
            "cmdEditorSaved" -> if (event.text == projectId) { onPageSaved(); super.onEventMainThread(event) }
            // Saving a draft with watermarked stock images (DownloadOrConfirmWatermark), or after the cart turned out stale (ClearCartIfEmpty).
            "cmdSaveWatermarked" -> DownloadOrConfirmWatermark(event, this)()
            "cmdClearStaleCart" -> ClearCartIfEmpty(this, event)()
            // A photo picked for this screen goes on through ProceedWithPhoto (to the panel replacing an element with it, or onto the page).
            "cmdMediaSelected" -> if (event.target == hashCode().toString() && event.flow != MediaPickingFlow.EDITOR_VIDEO && event.flow != MediaPickingFlow.AUDIO) event.media?.let { ProceedWithPhoto(it, event, this)() } else super.onEventMainThread(event)
            else -> super.onEventMainThread(event)
        }
    }

    /** A design made for a print product. */
    val isPrintDesign: Boolean get() = project?.printProduct != null

    /** The print step's image quality check: the editor page reports each image checked, or all at once. */
    var imageQualityCheckInProgress = false
    var imageQualityCheckStarted = false
    val imagesPendingQualityCheck = mutableSetOf<String>()
    val imageQualityResults = mutableMapOf<String, Boolean>()

    fun startImageQualityCheck() {
        imageQualityCheckInProgress = true
        imageQualityCheckStarted = false
        imagesPendingQualityCheck.clear()
        imageQualityResults.clear()
        webView?.callEditorWithParams("printing", "check_images_quality")
    }

    /** The check has started ([passed] null), or ended: whether every image is good enough to print. */
    fun onImageQualityChecked(passed: Boolean? = null) {
        if (passed == null) return Event("cmdCheckImageQualityStarted").post()
        stopImageQualityCheck()
        Event("cmdCheckImageQualityFinished", value = passed).post()
    }

    fun stopImageQualityCheck() {
        imageQualityCheckInProgress = false
        imagesPendingQualityCheck.clear()
    }

    /** The restricted template the design was made from ("argTemplate"), if any. */
    val template: Template? by lazy { intent.getStringExtra("argTemplate")?.let { gson.fromJson(it, Template::class.java) } }

    /** What the design's template lets the user change. */
    override var restrictions: JSONObject = defaultRestrictions()

    /** The page preview the editor was opened with ("argPreviewUrl"), if any. */
    val previewUrl: String? get() = intent.getStringExtra("argPreviewUrl")

    /** Pages: the design's pages with the template's restrictions (OpenPullOutPageOrder). */
    override fun onPagesSelected() {
        if (selectedBottomBarAction.value == EditorBottomBarAction.PAGES) OpenPullOutPageOrder(this) else super.onPagesSelected()
    }

    /** More: offers to change the page's template (ChangeTemplateDialog). */
    override fun onMoreSelected() {
        alertCompat(R.string.changing_the_template_replaces_this_page, null, ChangeTemplateDialog(this)).showCompat()
    }

    /** The template picker brings the editor back after changing the template: the design is read again and reopened. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        refetchProject(false) { loadEditor(null) }
    }

    /** The design was removed while open: nothing is saved to it any more. */
    var designRemoved = false

    /** The editor is closing; a late event starts nothing. */
    var finishingEditor = false

    /** Brings the editor's state in line with the design: a removed design keeps no pending changes. */
    fun refreshProjectState() {
        if (designRemoved) {
            editedPages.clear()
            designEdited = false
        }
    }

    /** Closes the editor, saving what it changed unless the design was removed; [reason] goes to the log. */
    fun closeEditor(goingBack: Boolean = false, reason: String? = null) {
        logDebug("Closing the editor${if (goingBack) " going back" else ""}: $reason")
        finishingEditor = true
        if (!designRemoved) performSave()
        EditorWebViewer.setCurrentProject(null)
        finish()
    }

    /** The page indices whose print is to be ordered next (OpenOrderPrintActivity hands them on once). */
    var pendingPrintPages: IntArray? = null

    /** Print: a print of the design's pages is ordered. */
    override fun onPrintSelected() = orderPrint()

    override fun orderPrint() {
        pendingPrintPages = project?.pages?.indices?.toList()?.toIntArray()
        OpenOrderPrintActivity(this)()
    }

    /** Saves what the editor changed, so the design is clean while its print is ordered. */
    fun afterCleanProject() {
        performSave()
    }

    /** Saves of the current page that the editor page makes and that need no reload of the design. */
    var pageUpdatesToSkip = 0

    /** The editor's history version of the page shown, as it last told ([CompareStoredHistoryVersionWithCurrent]). */
    var currentHistoryVersion = -1

    /** Pages whose stored history version was dealt with: it is not offered again. */
    val skippedPageIds = mutableSetOf<Long>()

    /** Offers to go back to [version] of [page], kept on the device and maybe newer than the editor's; Yes has the editor restore it. */
    fun restoreHistoryVersion(page: ProjectPage, version: Int) = lifecycleScope.launch {
        skippedPageIds += page.id
        alertCompat(R.string.restore_stored_version, null) {
            positiveButton(R.string.yes) { webView?.callEditorWithParams("history", version.toString()) }
            negativeButton(R.string.no) { restoreVersion(page, true) }
        }.showCompat()
    }

    /** [page] keeps the editor's version: with [storeCurrent] the current one is stored for it in place of the older one. */
    fun restoreVersion(page: ProjectPage, storeCurrent: Boolean) {
        skippedPageIds += page.id
        if (storeCurrent && currentHistoryVersion > -1)
            usagePrefs().edit().putInt("prefsKeyLatestVersionStoredForId_${page.id}", currentHistoryVersion).apply()
    }

    /** The panel pulled out over the canvas, and the screen it shows. */
    val pullOutState = PullOutState()
    var currentFragment: ScreenFragment? = null

    /** Animation: the animations pull-out (PullOutAnimations) over the editor; a second tap, or its done button, closes it. */
    override fun onAnimationSelected() {
        if (pullOutState.isOpen && currentFragment?.screen == Screen.PULL_OUT_ANIMATIONS) return removeScreen(Screen.PULL_OUT_ANIMATIONS)
        val animations = Screen.PULL_OUT_ANIMATIONS.create()
        showFragment(animations)
        currentFragment = animations
        pullOutState.isOpen = true
    }

    /** The pull-out left the editor (a second tap, its done button or back): none is open. */
    override fun onBackStackChanged() {
        super.onBackStackChanged()
        if (currentFragment?.isAdded != true) {
            currentFragment = null
            pullOutState.isOpen = false
        }
    }

    /** A new photo goes on the page: nothing selected is replaced by it. */
    fun pickPhoto() = resetCanvasSelection()

    /** Closes [dialog], or the panel shown over the editor (the picker) when null. */
    fun closeDialog(dialog: ScreenFragment?, animate: Boolean) {
        if (dialog != null) removeFragment(dialog) else closeOpenSheets()
        resetPanels()
    }

    /** Places a picked photo on the page, unless the panel shown replaces an element or the background with it (ProceedWithPhoto). */
    fun addPhoto(photo: Media, flow: MediaPickingFlow) {
        if (photo.willReplaceSvgId == null && flow != MediaPickingFlow.EDITOR_BACKGROUND) placeSelectedPhotos(photo, flow, canvasSize(), 1f, false)(null, null, null)
    }

    /** The photos being uploaded to the page, by their element ids, and whether the page has an element selected. */
    val pendingIds = mutableListOf<String>()
    var hasSelection = false

    /** Removes upload [id]'s element from the page. */
    fun deleteUpload(id: String) {
        webView?.callDesignWithParams("delete", id)
        markEdited()
    }

    fun updateUploadUi() = updateSelectionUi(false)

    /**
     * cancelled is shared with the caller, which can read the choice afterwards.
     */
    internal fun setUpCancelUploadDialog(
        alert: AlertBuilder<*>,
        cancelled: Ref.BooleanRef,
        deletingIds: Array<String>,
        onCancel: () -> Unit
    ) {
        alert.positiveButton(R.string.wait, NO_OP_WAIT)

        alert.negativeButton(android.R.string.cancel) { _ ->
            cancelled.element = true
            logDebug("${pendingIds.joinToString()}: Cancel or wait? Chose cancel")
            Event("cmdPhotoUploadCancel").send(0L)
            // Ids already being deleted are dropped first, so they are neither reselected nor deleted
            // again.
            pendingIds -= deletingIds
            // Captured before the list is cleared, so the web view can still select it.
            val selected = pendingIds.firstOrNull()
            if (selected != null)
                hasSelection = true
            pendingIds.forEach { deleteUpload(it) }
            if (selected != null) webView?.callEditorWithParams("select", selected)
            pendingIds.clear()
            setEditorLoading(false)
            updateUploadUi()
            onCancel()
        }
    }

    /** The images selected in the editor page, the last on top, and the one being edited. */
    val imageIdStack = ArrayDeque<String>()
    var selectedImageId: String? = null
    var isImageSelected = false
        private set
    var isImageEditable = false
        private set

    fun setImageSelected(selected: Boolean) {
        isImageSelected = selected
    }

    fun setImageEditable(editable: Boolean) {
        isImageEditable = editable
    }

    /** Element [id] is gone from the page (ungrouped or removed): it is no longer selected or stacked. */
    fun forgetElementId(id: String) {
        imageIdStack.remove(id)
        if (selectedImageId == id) selectedImageId = null
        if (selectedElementId == id) selectedElementId = null
    }

    /** Shows the tools of what is selected. */
    fun updateSelectionUi(animate: Boolean) {
        invalidateOptionsMenu()
    }

    /** Opens the selected image's tools in the editor page. */
    fun openImageEditor() {
        selectedImageId?.let { webView?.callEditorWithParams("select", it) }
    }

    /**
     * The callback's JSON arguments are ignored; placement depends only on the picked media.
     */
    override fun placeSelectedVideos(
        a: Media,
        mediaPickingFlow: MediaPickingFlow,
        canvasSize: Size,
        justLicensed: Boolean
    ): (JSONObject?, JSONArray?, String?) -> Unit = { _, _, _ ->
        placeVideo(a, mediaPickingFlow, canvasSize)
    }

    /**
     * Offers to edit the video in a Dorderio app first (or to get the app), and hands the original pick over to the
     * dismiss listener unless the user chose to go edit.
     */
    override fun pickVideo(
        replacingId: String,
        youTube: Boolean?,
        silentUpdate: Boolean
    ) {
        // Starts true so that closing the dialog by the "add video" button or any other dismissal
        // passes the pick on to the listener. Only the positive buttons clear it. A shared ref
        // lets the button lambdas and the listener see the same flag.
        val callSuperOnDismiss = Ref.BooleanRef().apply { element = true }

        lifecycleScope.launch {
            val app = when {
                // When both apps are installed, the Pro app wins.
                App.DORDERIO_PRO.isInstalled(this@DesignEditorActivity) -> App.DORDERIO_PRO
                App.DORDERIO.isInstalled(this@DesignEditorActivity) -> App.DORDERIO
                else -> null
            }

            val video = if (app != null) {
                alertCompat(
                    R.string.want_to_quickly_edit_your_videos_first_before_uploading_them_to_your_designs_q,
                    null
                ) {
                    positiveButton(R.string.edit) {
                        callSuperOnDismiss.element = false

                        activityOrNull()?.openApp(
                            app,
                            RedirectTarget.ADD_VIDEO.toKey() + "?type=ADD"
                        )
                    }

                    negativeButton(R.string.add_video) {}
                }.showCompat()
            } else {
                // Without either app, the prompt offers the store listing instead and can be
                // suppressed through its preference key.
                showDoNotShowAgainDialog(
                    "prefsKeyDoNotShowVideoEditingCapability",
                    "",
                    string(R.string.want_to_quickly_edit_your_videos_first_before_uploading_them_to_your_designs_q)
                ) {
                    positiveButton(R.string.get_dorderio_for_free) {
                        callSuperOnDismiss.element = false

                        activityOrNull()?.openStoreListing(App.DORDERIO.packageName, "video editing")
                    }

                    negativeButton(R.string.add_video) {}
                }
            }

            // If no dialog comes back, no listener is attached and nothing is handed on.
            video?.setOnDismissListener(
                VideoPickDismissListener(callSuperOnDismiss, this@DesignEditorActivity, replacingId, youTube, silentUpdate)
            )
        }
    }

    override fun placeSelectedPhotos(
        photo: Media,
        mediaPickingFlow: MediaPickingFlow,
        canvasSize: Size,
        scaleFactor: Float,
        justLicensed: Boolean
    ): (JSONObject?, JSONArray?, String?) -> Unit = { _, _, _ ->
        runAfter(1000L) {
            // Placement runs 1000 ms after the callback fires, not immediately.
            placePhoto(photo, mediaPickingFlow, canvasSize, scaleFactor, justLicensed)
        }
    }

    override fun placeVectorOrImageOnCanvas(
        size: Size,
        joParams: JSONObject,
        isVector: Boolean,
        thumbSrc: String,
        originalSrc: String?,
        type: String,
        licenseable: Licenseable?
    ): (Size) -> Unit = { canvasSize ->
        val (sizeJson, positionJson) = sizeAndPositionJson(size, canvasSize)

        joParams
            .put("is_vector", isVector)
            .put("thumb_src", thumbSrc)
            .put("size", sizeJson)
            .put("position", positionJson)

        originalSrc?.let { joParams.put("src", it) }

        webView
            ?.createDesignObjectAndDo(
                type,
                joParams.toString(),
                { logAndReportAnyError("editor_error", it, null) }
            ) { err ->
                val id = err.trim('"')

                // The script result comes back quoted, so "\"abc\"" becomes abc before being
                // stored as the id.
                licenseable?.willReplaceSvgId = id

                when {
                    // Subscription-included licensing takes precedence over paid licensing. Both
                    // need purchaseJson. With neither, no license is applied.
                    licenseable?.includedInSubscription == true && licenseable.purchaseJson != null -> {
                        trackLicensedElement(licenseable, type)
                        (this@DesignEditorActivity).applyIncludedLicense(licenseable)
                    }
                    licenseable?.paid == true && licenseable.purchaseJson != null -> {
                        trackLicensedElement(licenseable, type)
                        (this@DesignEditorActivity).applyPurchasedLicense(licenseable, id, false)
                        (this@DesignEditorActivity).refreshLicenseState()
                    }
                }

                onElementPlaced(id)

                // Only vectors re-select themselves, and only once the editor reports their
                // content was created.
                if (isVector) {
                    eventBus?.subscribe("design.$type.create.content") { _, _, _ ->
                        resetCanvasSelection()

                        webView?.callEditorWithParams("select", id)
                    }
                }
            }
    }

    /** The design's id as the editor page last saved it (ProjectSavedHandler). */
    var designId: String? = null

    /** The editor page's save came from a change of a text page: the design stays marked edited. */
    var textPageChange = false

    /** The editor shows the design's own pages (not a page shown for print review). */
    var displayingMainPage = true

    /** What goes on once the editor's changes are saved (saveAs). */
    enum class ActionOnSave { DOWNLOAD, PRINT, CHECK_PROOF }

    /** The action waiting for the save in progress, if any. */
    var actionOnSave: ActionOnSave? = null

    /** Steps still to run before the design is saved; the stale cart is cleared only once none wait (ClearCartIfEmpty). */
    val pendingActions = mutableListOf<() -> Unit>()

    /** Saves without checking out the design's licences first; [reason] goes to the log. */
    fun saveAnyway(reason: String, silent: Boolean) {
        logDebug("Saving anyway $reason")
        actionOnSave = null
        if (performSave() && !silent) showProgress(R.string.saving)
    }

    /** The cart holds nothing left to license: it is emptied (ClearShoppingCartCallback), then [andDo] runs. */
    fun clearStaleCart(andDo: () -> Unit) = ClearShoppingCartCallback(this, andDo)()

    /** With [clear] the shared cart (LicensePaymentActivity) is emptied; licences neither paid nor included go. */
    fun resetShoppingCart(clear: Boolean) {
        if (clear) LicensePaymentActivity.shoppingCart.clear()
        refreshLicenseState()
    }

    /** Download: the changes are saved first, then the export sheet opens (DesignEditorExportSheet). */
    override fun onDownloadSelected() = download(false)

    fun download(silent: Boolean) = saveAs(ActionOnSave.DOWNLOAD, silent)

    /**
     * Saves what the editor changed and runs [action] once the pages are saved (PageSavedAction);
     * with nothing to save it runs at once. Unless [silent], progress shows while saving.
     */
    fun saveAs(action: ActionOnSave, silent: Boolean) {
        actionOnSave = action
        if (!performSave()) {
            actionOnSave = null
            return performActionOnSave(action, false)
        }
        if (!silent) showProgress(R.string.saving)
    }

    /** Runs [action]; [afterSave] when it waited for a save. */
    fun performActionOnSave(action: ActionOnSave, afterSave: Boolean) {
        logDebug("Editor action $action${if (afterSave) " after saving" else ""}")
        when (action) {
            ActionOnSave.DOWNLOAD -> showExportBottomSheet()
            ActionOnSave.PRINT -> orderPrint()
            ActionOnSave.CHECK_PROOF -> startImageQualityCheck()
        }
    }

    /** The save's progress closes; true when it was showing (the user waited for the save). */
    fun hideSaveProgress(): Boolean = hideProgress()

    /** The design opened to repair it for print is saved: the order screen is told so. */
    fun finishPrintRepair(): Boolean {
        setResult(RESULT_OK)
        return hideSaveProgress()
    }

    /** The saved pages had changes: screens showing the design update it. */
    fun onDesignEdited() {
        project?.let { Event("cmdUpdateProject", project = it).send() }
    }

    /** The pages of the last save are saved: their cached pictures go, then the waiting action runs. */
    fun onPageSaved() {
        val pages = project?.pages.orEmpty().filter { it.id in savedPageIds }
        lifecycleScope.launch { pages.forEach { deletePageFile(it) } }
        if (actionOnSave != null) PageSavedAction(savedEdited, this, project)()
        else PageSavedRepairAction(savedEdited, this)()
    }

    /** The pages this editor changed: those waiting for a save and those of the last save (AffectedScheduledPostsCallback). */
    val modifiedPageIds: Set<Long> get() = editedPages.keys + savedPageIds

    /** The scheduled posts of the changed pages are checked (AffectedScheduledPostsCallback, ProjectScheduleComparisonActivity, 9105): the editor closes. */
    fun proceedAfterScheduleCheck() = closeEditor(reason = "scheduled posts checked")

    /** The support menu's purchase and subscribe choices open the upgrade. */
    fun showPurchase() = openUpgrade("editor_support")
    fun showSubscribe() = openUpgrade("editor_video_support")

    /** [screen] opens over the editor (e.g. the restricted picker, ShowRestrictedPicker). */
    fun openScreen(screen: ScreenFragment) = showFragment(screen)

    /** The notification showing the editor's loading progress (createAndShowLoadingNotification). */
    var notificationBuilder: androidx.core.app.NotificationCompat.Builder? = null
    val loadingDone: Boolean get() = editorLoaded
    val notificationsHidden: Boolean get() = !androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled()
    fun isLandscape(): Boolean = resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /** An event that needs the open design is handled (see HandleEventIfProject). */
    fun processEvent(event: Event) = onEventMainThread(event)

    /** A page is being saved ([ResetSavingFlagAction] clears it). */
    var savingPage = false

    /** The element action panel and its header stay shown while locked ([HideEditorAction], [HideEditorActionHeader]). */
    val editorActionLocked = MutableStateFlow(false)
    val editorActionHeaderLocked = MutableStateFlow(false)

    /** The action panel's header holds actions of its own. */
    fun hasHeaderActions(): Boolean =
        findViewById<ViewGroup>(R.id.rlEditorActionHeader).let { header -> (0 until header.childCount).any { header.getChildAt(it).id != R.id.tvEditorActionTitle } }

    fun findCachedViewById(id: Int): View? = findViewById(id)

    /** The elements in [ja] as the editor page gives them, with the template's restrictions. */
    fun parseEditorElements(ja: JSONArray, inSelection: Boolean): List<EditorElement> =
        (0 until ja.length()).mapNotNull(ja::optJSONObject).map { EditorElement(it, restrictions, inSelection) }

    /** The page's image [id] loses its background: the backend's copy without it becomes its source. */
    fun startBackRemoval(id: String) {
        webView?.getDesignWithParamAndDo(id, { logAndReportAnyError("editor_error", it, null) }) { json ->
            val src = JSONObject(json).optString("src").ifEmpty { null } ?: return@getDesignWithParamAndDo
            lifecycleScope.launch {
                val output = repository.execute<JSONObject>("images/remove-background", JSONObject().put("image", src).toRequestBody())
                    .data?.optString("expected_output")?.ifEmpty { null } ?: return@launch showError()
                webView?.setDesignWithName(id, JSONObject().put("src", output).toString())
                markEdited()
            }
        }
    }

    /** Places [elements] on the page shown ([AddElementFromJson]). */
    fun addElements(elements: List<EditorElement>) = elements.forEach(::placeElement)

    companion object {
        /** Opens the editor page again. */
        @JvmStatic
        fun reload(activity: DesignEditorActivity) = activity.loadEditor(null)

        /** A dialog over the editor was dismissed ([DesignEditorDismissListener]): the element actions show again. */
        @JvmStatic
        fun onDialogDismissed(activity: DesignEditorActivity, dialog: DialogInterface?) = activity.updateSelectionUi(false)

        /** The video [id] whose source changed is deselected on the canvas of the editor showing it. */
        fun deselectVideo(id: String) = Event("cmdDeselectVideo", id).send()

        /** The headers of the responses the app serves the editor page from its cache. */
        fun responseHeaders(): Map<String, String> = mapOf(
            "Access-Control-Allow-Origin" to AppEnvironment.baseUrl.trimEnd('/'),
            "Access-Control-Allow-Credentials" to "true"
        )
    }

    /** The print order whose options came back (ReturnToEditorAction): its pages are reviewed before the proof ([PrintFlowHandler]). */
    var printOrder: com.dorderio.app.model.PrintOrder? = null
    val doubleCheckRequired: Boolean get() = printOrder != null
    val doubleCheckFlow = MutableStateFlow(false)

    /** The print's bleed and slug as the editor page reports them; [bleedNotPresent] when its bleed is off. */
    var bleedMargins: com.dorderio.app.model.Margins? = null
    var slugMargins: com.dorderio.app.model.Margins? = null
    var bleedNotPresent = false

    /** A failed step can be tried again while online. */
    fun canRetry(): Boolean = com.dorderio.core.util.isOnline(this)

    fun performSave(action: ActionOnSave, silent: Boolean) = saveAs(action, silent)

    /** While off, touches on the editor page are dropped (the print review shows its pages only). */
    fun setEditorEnabled(enabled: Boolean) {
        webView?.setOnTouchListener(if (enabled) null else View.OnTouchListener { _, _ -> true })
    }

    /** The order's options are chosen ([ReturnToEditorAction]): the editor page opens its print view for the review. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9105) return proceedAfterScheduleCheck()
        val order = data?.getStringExtra("argPrintOrder")?.let { gson.fromJson(it, com.dorderio.app.model.PrintOrder::class.java) }
        if (requestCode != 9002 || resultCode != RESULT_OK || order == null) return
        printOrder = order
        eventBus?.addOneTimeEventListener("editor.printing.opened", PrintFlowHandler(this, OrderPrintActivity.originalPages, data.getIntArrayExtra("argPrintPages") ?: IntArray(0)))
        showProgress(R.string.loading)
        webView?.callEditorCommand("printing.open")
    }

    /** The review's page count and its Skip, which goes on to the proof. */
    fun showPrintStatus() {
        findViewById<View>(R.id.bSkip).setOnClickListener {
            doubleCheckFlow.value = false
            setEditorEnabled(true)
            performSave(ActionOnSave.CHECK_PROOF, false)
        }
    }

    /** Shows the order's page [pageId] for review. */
    fun loadPrintPage(pageId: Long) {
        val ids = printOrder?.details()?.pageIds().orEmpty()
        findViewById<android.widget.TextView>(R.id.tvEditorActionTitle).text = getString(R.string.p_print_review_page, ids.indexOf(pageId) + 1, ids.size)
        displayingMainPage = false
        webView?.callEditorWithParams("select_page", pageId.toString())
    }

    fun showPrintError() = com.dorderio.core.activity.ToolbarActivity.showSnackbar(this, getString(R.string.terrible_failure), com.dorderio.core.base.colorOf(R.color.error, this))

    /** The snackbar shown over the editor, until it is dismissed (SnackbarDismissCallback). */
    var snackbar: com.google.android.material.snackbar.Snackbar? = null
}

/** Refreshes a list screen from the network; other screens hold nothing to refresh. */
fun ScreenFragment.refresh() {
    (this as? com.dorderio.core.fragment.RecyclerScreenFragment<*>)?.refresh()
}
