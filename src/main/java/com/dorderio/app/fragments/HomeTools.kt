/*
 * Builds the home tools screen: each tool card is wired to a click handler when its capability
 * check passes, or hidden when it fails, and app buttons offer to open or get sibling apps. Tool
 * clicks log an analytics event and then open a fragment, start a picker or post a command. The
 * video editor flow is a loop through events: the options dialog is tagged with this fragment's
 * hashCode, its answer returns as a cmdExecuteAction event carrying that code, and the picker it
 * starts is tagged with the same value as a string so later selection events can be matched.
 * Lifecycle, permission and state callbacks are forwarded to both ScreenFragment and
 * PdfEditingEntryPoint.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.fragments.tour.PdfEditingEntryPoint
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.ConvertToPdfService.Format
import com.dorderio.app.postCommand
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.getMicroApp
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.app.utilities.hasBackgroundRemover
import com.dorderio.app.utilities.hasConverter
import com.dorderio.app.utilities.hasPdfEditor
import com.dorderio.app.utilities.hasVideoEditor
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.newIntentForFragment
import com.dorderio.app.utilities.openApp
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.dimenToPx
import com.dorderio.core.base.formatResString
import com.dorderio.core.base.resString
import com.dorderio.core.base.setDisplayInsets
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.analyticsName
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.setBottomPadding
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.startActivity
import com.dorderio.core.util.startActivityWithParams
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.withId
import com.dorderio.pdf.R
import com.pspdfkit.R as PspdfkitR
import de.greenrobot.event.EventBus

/**
 * Kotlin interfaces cannot hold state, so the mutable properties PdfEditingEntryPoint needs are
 * backed here, while its functions are forwarded to the interface implementations with super.
 */
class HomeTools : ScreenFragment(), PdfEditingEntryPoint {
    override val screen = Screen.HOME_TOOLS
    override val via = "home"
    override fun onPdfEditingReady() = super.onPdfEditingReady()

    override val showBrandingInsteadOfTitle = false
    override val isEntryPointEnabled get() = false
    override val hostFragment get() = this

    override val layoutId: Int
        get() = R.layout.fragment_home_tools

    val tvSectionTitle by ViewProperty<View>(this, R.id.tvSectionTitle)
    val cvEditPdf by ViewProperty<View>(this, R.id.cvEditPdf)
    val cvRemoveBackground by ViewProperty<View>(this, R.id.cvRemoveBackground)
    val cvVideoEditor by ViewProperty<View>(this, R.id.cvVideoEditor)
    val cvConvertFiles by ViewProperty<View>(this, R.id.cvConvertFiles)
    val cvSplitPdf by ViewProperty<View>(this, R.id.cvSplitPdf)
    val cvMergePdf by ViewProperty<View>(this, R.id.cvMergePdf)
    private val llContent by ViewProperty<View>(this, R.id.llContent)
    val bSeeAll by ViewProperty<View>(this, R.id.bSeeAll)
    val bAppsSeeAll by ViewProperty<View>(this, R.id.bAppsSeeAll)

    val bGetPdfEditor by ViewProperty<TextView>(this, R.id.bGetPdfEditor)
    val bGetCommunicatorAi by ViewProperty<TextView>(this, R.id.bGetCommunicatorAi)
    val bGetBookCover by ViewProperty<TextView>(this, R.id.bGetBookCover)

    /**
     * Suspend, so it must run inside a coroutine. When sameApp is true the button is hidden and
     * gets no listener. Otherwise the button opens the app on click, and its label reads open if
     * the package is installed, else get.
     */
    private suspend fun setAppAction(tv: TextView, app: App, sameApp: Boolean) {
        if (sameApp) {
            tv.isVisible = false
        } else {
            tv.setOnClickListener {
                onAppClick(app, it)
            }

            tv.setTextResource(
                if (App.isPackageInstalled(app.packageName, tv.context)) R.string.open
                else R.string.get
            )
        }
    }

    /**
     * Starts empty. Together with the fields below it holds the PDF request state used by
     * PdfEditingEntryPoint.
     */
    override var scheduledFormat: Format? = null
    override fun requestConvertedFile(id: Int, format: Format?, then: () -> Unit) = super.requestConvertedFile(id, format, then)
    override fun checkSecurityAction(securityAction: SecurityAction, project: Project, action: (() -> Unit)?) = super.checkSecurityAction(securityAction, project, action)
    override fun refreshPdfEditingState() = super.refreshPdfEditingState()
    override fun onPdfEditingToggled(ready: Boolean) = super.onPdfEditingToggled(ready)
    override fun requestPdfFromView(baseView: View, format: Format?, then: () -> Unit) = super.requestPdfFromView(baseView, format, then)
    override val toolbarActivity: ToolbarActivity? get() = super.toolbarActivity
    override var clickedViewId: Int? = null
    override var requestFileOnResume = false
    override var requestingPdfForEditing = false
    override var requestingAnyFile = false
    /**
     * Always null for this screen.
     */
    override val editingSessionId: Long? = null

    /**
     * ScreenFragment setup runs before the interface's setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super<ScreenFragment>.onCreate(savedInstanceState)
        super<PdfEditingEntryPoint>.onCreate(savedInstanceState)
    }

    override fun handleConvertedFormat(format: Format?, eventOnCompletion: Boolean, target: String?, requestFileOnUnableToConvert: Boolean) = super.handleConvertedFormat(format, eventOnCompletion, target, requestFileOnUnableToConvert)
    override fun startPdfImport(cancellable: Boolean) = super.startPdfImport(cancellable)
    /**
     * PDF editing state is refreshed before any views are wired.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        refreshPdfEditingState()

        // Hidden on every call, whatever capabilities are present.
        tvSectionTitle.isVisible = false
        bSeeAll.isVisible = false

        if (hasPdfEditor())
            cvEditPdf.setOnClickListener(::onPdfEditorClick)
        else
            cvEditPdf.isVisible = false

        if (hasBackgroundRemover())
            cvRemoveBackground.setOnClickListener(::onRemoveBackgroundClick)
        else
            cvRemoveBackground.isVisible = false

        if (hasVideoEditor())
            cvVideoEditor.setOnClickListener(::onVideoEditorClick)
        else
            cvVideoEditor.isVisible = false

        // One converter check governs all three cards, so they are shown or hidden as a group.
        if (hasConverter()) {
            cvConvertFiles.setOnClickListener(HomeToolsClickListener())
            cvSplitPdf.setOnClickListener(::onSplitPdfClick)
            cvMergePdf.setOnClickListener(::onMergePdfClick)
        } else {
            cvConvertFiles.isVisible = false
            cvSplitPdf.isVisible = false
            cvMergePdf.isVisible = false
        }

        bAppsSeeAll.isVisible = false

        // Runs in lifecycleScope because setAppAction suspends. For example, when isPdfEditor is
        // true the PDF editor button is hidden, and in the WATT micro app the book cover button is
        // hidden, while the communicator button is always shown.
        lifecycleScope.launchInScope {
            setAppAction(bGetPdfEditor, App.PDF_EDITOR, isPdfEditor)
            setAppAction(bGetCommunicatorAi, App.COMMUNICATOR_AI, false)
            setAppAction(bGetBookCover, App.WATT, getMicroApp() == MicroApp.WATT)
        }

        // Inside a DrawerActivity the bottom navigation height is added to the existing padding,
        // so the last card is not covered. For example, 16px of padding plus a 56px bar gives
        // 72px.
        if (activity is DrawerActivity)
            llContent.setBottomPadding(llContent.paddingBottom + R.dimen.bottom_navigation_height.dimenToPx)

        llContent.setDisplayInsets()
    }

    /**
     * Opens the convert files fragment in create mode with the SPLIT_PDF action. It is added to
     * the back stack, so Back returns here. If toolbarActivity is null, only the analytics event
     * is sent.
     */
    private fun onSplitPdfClick(view: View) {
        Analytics.track("Tool click", mapOf("item" to "split_pdf"))

        toolbarActivity?.showFragment(
            DrawerItem.CONVERT_FILES.factory.create().withArgs(
                Pair("argCreateFlow", true),
                Pair("argAction", "SPLIT_PDF")
            ),
            PspdfkitR.id.container,
            addToBackStack = true
        )
    }

    /**
     * Same as split, but passes the MERGE_PDF action.
     */
    private fun onMergePdfClick(view: View) {
        Analytics.track("Tool click", mapOf("item" to "merge_pdf"))

        toolbarActivity?.showFragment(
            DrawerItem.CONVERT_FILES.factory.create().withArgs(
                Pair("argCreateFlow", true),
                Pair("argAction", "MERGE_PDF")
            ),
            PspdfkitR.id.container,
            addToBackStack = true
        )
    }

    /**
     * With an annotator present it starts a cancellable PDF import. Otherwise it posts a command
     * asking for the import options.
     */
    fun onPdfEditorClick(view: View) {
        Analytics.track("Tool click", mapOf("item" to "pdf_editor"))

        if (hasAnnotator)
            startPdfImport(true)
        else
            "cmdShowPdfImportOptions".postCommand()
    }

    /**
     * Opens the photo picker in the background-removal flow with a hint shown.
     */
    private fun onRemoveBackgroundClick(view: View) {
        Analytics.track("Tool click", mapOf("item" to "remove_background"))

        toolbarActivity?.startActivityWithParams<PhotoPickerActivity>(
            "argMediaPickingFlow" to "REMOVE_BACKGROUND",
            "argShowHint" to true
        )
    }

    private fun onVideoEditorClick(view: View) {
        Analytics.track("Tool click", mapOf("item" to "video_editor"))

        // The dialog id is this fragment's hashCode. onEventMainThread compares event.code against
        // that value to recognise the dialog's reply.
        toolbarActivity?.showFragment(DialogScreen.VIDEO_PART_OPTIONS.create().withId(hashCode().toLong()))
    }

    /**
     * Logs the app's analytics name and then opens it. Nothing opens if the fragment has no
     * activity.
     */
    fun onAppClick(app: App, view: View) {
        Analytics.track("App click", mapOf("item" to app.analyticsName))

        activity?.openApp(app, via = "home screen")
    }

    /**
     * Posts the current drawer event on the default EventBus.
     */
    private fun postDrawerEvent() {
        EventBus.getDefault().post(DrawerItem.getDrawerEvent())
    }

    /**
     * The interface's handler runs first, then this screen's own cases.
     */
    override fun onEventMainThread(event: Event) {
        super<PdfEditingEntryPoint>.onEventMainThread(event)

        when (event.name) {
            "cmdExecuteAction" ->
                if (event.code == hashCode()) {
                    // Data that is null or not a VideoPart.Type falls through to the empty branch.
                    when (event.data as? VideoPart.Type) {
                        // Passing item as the hashCode string lets later selection events carry
                        // that value as their target.
                        VideoPart.Type.VIDEO -> startActivity<VideoPickerActivity>(
                            "argMediaPickingFlow" to "VIDEO",
                            "argDisableOnlineOptions" to true,
                            "argOfferSeparateGifOption" to true,
                            "item" to hashCode().toString()
                        )
                        VideoPart.Type.IMAGE -> startActivity<PhotoPickerActivity>(
                            "argMediaPickingFlow" to "IMAGE_FOR_VIDEO",
                            "argOfferSeparateGifOption" to true,
                            "item" to hashCode().toString()
                        )
                        // With no activity the whole handler returns. Otherwise a project is
                        // chosen, the drawer event is posted, and the project is opened.
                        VideoPart.Type.BLANK -> VideoProject.selectProject(activity ?: return) {
                            postDrawerEvent()

                            openVideoProject(it)
                        }
                        else -> {}
                    }
                }
            "cmdBrandKitElementSelected" ->
                if ((event.flow == MediaPickingFlow.VIDEO || event.flow == MediaPickingFlow.IMAGE_FOR_VIDEO) && event.target == hashCode().toString()) {
                    // Events whose data is not a BrandKitItem end the handler.
                    val element = event.data as? BrandKitItem ?: return

                    // The event is forwarded only when the element resolves to media with a URL.
                    if (element.toMedia().url != null) {
                        // Clearing the target before reposting makes this fragment's target check
                        // fail on the reposted event, so it is not handled here a second time.
                        event.target = null

                        postDrawerEvent()

                        // The same event is posted again after 1000 ms, following the drawer
                        // event.
                        event.postDelayed(1000L)
                    }
                }
            "cmdMediaSelected" ->
                if ((event.flow == MediaPickingFlow.VIDEO || event.flow == MediaPickingFlow.IMAGE_FOR_VIDEO) && event.target == hashCode().toString()) {
                    // Same clearing and delayed repost as the brand kit case, without a URL check.
                    event.target = null

                    postDrawerEvent()

                    event.postDelayed(1000L)
                }
        }
    }

    /**
     * If newIntentForFragment returns null, nothing is launched. The optional modify block changes
     * the intent before it is started with request code 9100.
     */
    private fun openVideoProject(project: VideoProject, modify: (Intent.() -> Unit)? = null) {
        newIntentForFragment(Pair("argProjectId", project.projectId))?.also {
            modify?.invoke(it)

            startActivityForResult(it, 9100)
        }
    }

    /**
     * Both parents receive the result, ScreenFragment first.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super<ScreenFragment>.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super<PdfEditingEntryPoint>.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * After both resumes, the title is set from the tools string formatted with the full app name.
     */
    override fun onResume() {
        super<ScreenFragment>.onResume()
        super<PdfEditingEntryPoint>.onResume()
        activity?.title = formatResString(R.string.s_tools, resString(R.string.app_name_full))
    }

    /**
     * Both parents write their state into the same bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)
        super<PdfEditingEntryPoint>.onSaveInstanceState(outState)
    }

    companion object {
        /** The convert files tool (HomeToolsClickListener): opens the convert screen. */
        @JvmStatic
        fun onConvertFilesClick(cv: View) {
            // JvmStatic exposes it as a static method. It logs the click and posts a command to
            // show the convert screen.
            Analytics.track("Tool click", mapOf("item" to "convert_file"))

            "cmdShowConvertScreen".postCommand()
        }
    }
}
