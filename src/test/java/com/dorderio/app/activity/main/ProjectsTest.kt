/*
 * Tests the design and PDF lists against a backend signed in with an active company, and against
 * PDFs made on the device with PDFBox. The lists covered are UserProjects, UserPdfs, the drawer of
 * MainActivity, HomeTools and ConvertFiles. Backend designs come from addPdf. Device PDFs reach My
 * PDFs through the prefsKeyPdfUrls preference written by showDevicePdfs. Each test drives taps,
 * option menus, merge, split or export, then reads the fragments' items, Robolectric's recorded
 * activities and services, or the event bus. Activities built by showDevicePdfs are kept in shown
 * and torn down in tearDown, so they do not stay registered into later tests.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.waitFor
import com.dorderio.app.utilities.isPremium
import com.dorderio.stubs.PlayBillingStandIn
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.DrawerItem
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.ConvertFiles
import com.dorderio.app.fragments.HomeTools
import com.dorderio.app.fragments.UserPdfs
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.model.Project
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.getPdfFolder
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.app.fragments.tour.RateApp
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.ExportRawPdf
import com.dorderio.app.utilities.getPdfFolder
import com.dorderio.app.utilities.userPreferences
import androidx.appcompat.app.AlertDialog
import de.greenrobot.event.EventBus
import java.io.ByteArrayOutputStream
import java.io.File
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The user's designs list as the stand-in serves it, and what a tap on a row opens. */
@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    @Before
    fun setUp() = runBlocking {
        // Builds and creates PicassoProvider so that Picasso is usable by the list screens.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // Every test starts signed in with an active company, whose id addPdf uses for the designs
        // path.
        startBackendSignedIn("pdf")
        createActiveCompany()
    }

    /** My PDFs screens shown by a test: destroyed after it, so that none stays on the event bus for the next test. */
    private val shown = mutableListOf<org.robolectric.android.controller.ActivityController<ContainerActivity>>()

    @After
    fun tearDown() {
        // Pauses, stops and destroys each kept screen in lifecycle order before the backend goes
        // away.
        shown.forEach { it.pause().stop().destroy() }
        signOutAndStopBackend()
    }

    /** Shows the user's designs with one PDF design in them, as the stand-in serves it. */
    private fun addPdf() = runBlocking {
        // Creates a design titled "Invoice" with is_pdf true in the active company on the backend.
        // Nothing is shown until a screen loads the list.
        Dorderio.repository.execute<JSONObject>(
            "brand/companies/${getActiveCompanyIdBase()}/designs",
            newJsonObject().put("title", "Invoice").put("is_pdf", true).toRequestBody()
        )
    }

    /**
     * Adds the PDF design, hosts UserProjects in a ContainerActivity and waits until exactly one
     * row is laid out. These activities are not added to shown.
     */
    private fun showOnePdf(): Pair<ContainerActivity, UserProjects> {
        addPdf()
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val screen = Screen.USER_PROJECTS.create() as UserProjects
        activity.showFragment(screen)
        awaitUi { screen.view != null && screen.recyclerView.childCount == 1 }
        return activity to screen
    }

    /** The PDFs lists the server config's own ads after the first row for a free user (OurAdList.NATIVE); a bought plan removes them. */
    @Test
    fun thePdfsListShowsTheAppsOwnAdsToAFreeUserOnly() {
        // Refreshes the server config before any list is built, so the ad settings are loaded.
        runBlocking { Dorderio.configRepository.refresh() }
        addPdf()
        // Builds a fresh activity and list on each call, so the rows reflect the premium state at
        // that moment.
        fun rowsOfPdfs(): UserPdfs {
            val pdfs = Screen.USER_PDFS.create() as UserPdfs
            Robolectric.buildActivity(ContainerActivity::class.java).setup().get().showFragment(pdfs)
            awaitUi { pdfs.view != null && pdfs.recyclerView.childCount > 0 }
            return pdfs
        }
        val free = rowsOfPdfs()
        // Row 0 is the design, which is no OwnAd and so maps to null. Row 1 is an OwnAd whose
        // button reads "Try it free".
        assertEquals(listOf(null, "Try it free"), free.items.map { (it as? UserProjects.OwnAd)?.ad?.buttonText })
        // The second child view is the ad row and shows the same button text.
        assertEquals("Try it free", free.recyclerView.getChildAt(1).findViewById<TextView>(R.id.bCta).text.toString())

        val monthly = "com.dorderio.pro.monthly.3"
        // One monthly subscription at 12.99 USD is offered, with price_amount_micros 12_990_000.
        PlayBillingStandIn.setTestProducts(listOf(SkuDetails(JSONObject().put("productId", monthly).put("type", "subs").put("price", "$12.99")
            .put("price_amount_micros", 12_990_000).put("price_currency_code", "USD").toString())))
        // A purchase of that product with purchaseState 0. orderId and token are made unique with
        // nanoTime.
        PlayBillingStandIn.setTestPurchases(listOf(Purchase(JSONObject().put("orderId", "GPA.${System.nanoTime()}").put("productId", monthly)
            .put("purchaseToken", "token-${System.nanoTime()}").put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).toString(), "")))
        try {
            // The test relies on building UpgradeActivity to pick up the purchase. The wait that
            // follows lasts until isPremium() turns true.
            Robolectric.buildActivity(UpgradeActivity::class.java).setup()
            waitFor { isPremium() }
            assertTrue(rowsOfPdfs().items.none { it is UserProjects.OwnAd })
        } finally {
            // The billing products and purchases are emptied even on failure, so later tests start
            // as a free user.
            PlayBillingStandIn.setTestPurchases(emptyList())
            PlayBillingStandIn.setTestProducts(emptyList())
        }
    }

    @Test
    fun aTapOnAPdfRowOpensItInTheViewer() {
        val (activity, screen) = showOnePdf()

        // A click on the only row.
        screen.recyclerView.getChildAt(0).performClick()
        var started: Intent? = null
        // nextStartedActivity takes the intent off the queue, so `started ?:` keeps the first one
        // found. Otherwise a later poll would overwrite it with null.
        awaitUi { started = started ?: shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(ViewerActivity::class.java.name, started!!.component?.className)
        // The viewer receives the whole project as JSON under argProject.
        assertEquals("Invoice", Project.fromJson(started!!.getStringExtra("argProject")!!)!!.title)
    }

    @Test
    fun theRowsMoreButtonOpensItsOptions() {
        val (activity, screen) = showOnePdf()
        screen.recyclerView.getChildAt(0).findViewById<View>(R.id.ivProjectMore).performClick()
        // Lets the options fragment attach before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle()

        val options = activity.supportFragmentManager.fragments.filterIsInstance<ProjectOptions>().single()
        assertEquals("Invoice", options.project.title)
        // The more button also makes the tapped row's item the screen's selected item.
        assertEquals(screen.items[0], screen.selectedItem)
    }

    /** The drawer's PDFs item (the PDF app's first screen) lists the user's PDFs as the stand-in holds them. */
    @Test
    fun theDrawersPdfsItemListsTheUsersPdfs() {
        addPdf()
        // setup(Bundle) runs the activity as if restored from an empty saved state.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(android.os.Bundle()).get()
        // performIdentifierAction fires the drawer's PDFs item as a tap would, and returns true
        // when the menu handled it.
        assertTrue(activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigationView).menu.performIdentifierAction(DrawerItem.PDFS.getMenuItemId(), 0))
        awaitUi { (activity.supportFragmentManager.findFragmentById(R.id.container) as? UserPdfs)?.let { it.view != null && it.recyclerView.childCount == 1 } == true }
        val pdfs = activity.supportFragmentManager.findFragmentById(R.id.container) as UserPdfs
        // Only the first line of the title view is compared.
        assertEquals("Invoice", pdfs.recyclerView.getChildAt(0).findViewById<android.widget.TextView>(R.id.tvTitle).text.toString().lines().first())
    }

    /** The files the bus reports downloaded. */
    class Downloads {
        /**
         * Gets a ConversionStatus each time a cmdFileDownloaded event arrives while the object is
         * registered.
         */
        val reported = mutableListOf<ConversionStatus>()
        /**
         * EventBus calls methods named onEventMainThread on the main thread. Other commands are
         * ignored, and a non-ConversionStatus payload on this command would fail the cast.
         */
        fun onEventMainThread(event: Event) { if (event.command == "cmdFileDownloaded") reported += event.data as ConversionStatus }
    }

    /** Shows My PDFs listing the PDFs on the device at [paths]. */
    private fun showDevicePdfs(vararg paths: String): Pair<ContainerActivity, UserPdfs> {
        // The paths are stored as a JSON array before the screen is created, so the list reads
        // them when it loads.
        userPreferences.edit().putString("prefsKeyPdfUrls", org.json.JSONArray(paths).toString()).apply()
        // The controller is kept so that tearDown can destroy the activity.
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().also { shown += it }.get()
        val pdfs = Screen.USER_PDFS.create() as UserPdfs
        activity.showFragment(pdfs)
        // Waits for at least one laid-out row.
        awaitUi { pdfs.view != null && pdfs.recyclerView.childCount > 0 }
        return activity to pdfs
    }

    /** A PDF on the device listed in My PDFs: its pages (count, sizes, cover) come from its file; a removed file reads "moved"; no folders, no empty text. */
    @Test
    fun myPdfsReadsAPdfsPagesFromItsFile() {
        val pdf = File(RuntimeEnvironment.getApplication().filesDir, "Two.pdf")
        // The first page is 200×100 points. The second uses PDPage's default size, US Letter at
        // 612×792 points.
        com.tom_roush.pdfbox.pdmodel.PDDocument().use { it.addPage(com.tom_roush.pdfbox.pdmodel.PDPage(com.tom_roush.pdfbox.pdmodel.common.PDRectangle(200f, 100f))); it.addPage(com.tom_roush.pdfbox.pdmodel.PDPage()); it.save(pdf) }
        // Gone.pdf is listed but never written, so its row must report the file as moved.
        val (_, pdfs) = showDevicePdfs(pdf.path, File(pdf.parentFile, "Gone.pdf").path)
        fun project(name: String) = pdfs.items.first { (it as? Project)?.name == name } as Project
        // The row's view, or null when that project has no bound holder.
        fun row(name: String) = pdfs.holderForProject(project(name))?.itemView
        // The child view with that id, or null unless it is visible.
        fun View?.shown(id: Int) = this?.findViewById<View>(id)?.takeIf { it.visibility == View.VISIBLE }
        awaitUi { (row("Two.pdf").shown(R.id.tvPages) as? TextView)?.text?.toString() == "2" }
        // Page sizes are read from the file: (200, 100) and (612, 792).
        assertEquals(listOf(200.0 to 100.0, 612.0 to 792.0), project("Two.pdf").pages.map { it.width to it.height })
        // The cover must be a rendered bitmap, and no status text may show for a file that exists.
        awaitUi { row("Two.pdf").let { it?.findViewById<android.widget.ImageView>(R.id.ivCover)?.drawable is android.graphics.drawable.BitmapDrawable && it.shown(R.id.tvStatus) == null } }
        // Scrolls so that the Gone.pdf row gets bound and can be read.
        pdfs.recyclerView.scrollToPosition(pdfs.items.indexOf(project("Gone.pdf")))
        awaitUi { (row("Gone.pdf").shown(R.id.tvStatus) as? TextView)?.text?.toString() == "File was moved, removed or renamed" }
        // The folders list sits in UserPdfs' child fragments. Once it has loaded, its empty text
        // must be hidden.
        val folders = pdfs.childFragmentManager.findFragmentById(R.id.foldersContainer) as com.dorderio.app.fragments.ProjectFolders
        awaitUi { folders.itemsLoaded }
        assertEquals(View.GONE, folders.getTvEmpty().visibility)
    }

    /** My PDFs' Merge of two PDFs only on the device: one PDF of their pages in the order picked, made on the device and listed. */
    @Test
    fun myPdfsMergesTwoDevicePdfsOnTheDevice() {
        // The PDFs are written into the app's PDF folder, where the merged file is also expected.
        val folder = RuntimeEnvironment.getApplication().getPdfFolder()
        // walk.pdf has two pages 300 points wide and shapes.pdf two pages 200 points wide, all 400
        // points tall.
        val (walk, shapes) = listOf("walk" to 300f, "shapes" to 200f).map { (name, width) -> File(folder, "$name.pdf").also { f ->
            com.tom_roush.pdfbox.pdmodel.PDDocument().use { d -> repeat(2) { d.addPage(com.tom_roush.pdfbox.pdmodel.PDPage(com.tom_roush.pdfbox.pdmodel.common.PDRectangle(width, 400f))) }; d.save(f) } } }
        // The list order is shapes then walk, so the merged order can only come from the picking
        // order.
        val (_, pdfs) = showDevicePdfs(shapes.path, walk.path)
        fun project(name: String) = pdfs.items.first { (it as? Project)?.name == name } as Project
        // Picking walk first and then shapes sets the merge order and the base name of the result.
        pdfs.startMerge(project("walk.pdf"))
        pdfs.handleCellPress(pdfs.items.indexOf(project("shapes.pdf")), project("shapes.pdf"))
        pdfs.onActionItemClicked(pdfs.actionMode, pdfs.actionMode!!.menu.findItem(R.id.merge))
        // The merged PDF is named after the first pick, with "-merged".
        awaitUi { pdfs.items.any { (it as? Project)?.name == "walk-merged.pdf" } }
        // Widths 300, 300, 200, 200: walk's two pages, then shapes' two.
        com.tom_roush.pdfbox.pdmodel.PDDocument.load(File(folder, "walk-merged.pdf")).use { d -> assertEquals(listOf(300f, 300f, 200f, 200f), d.pages.map { it.mediaBox.width }) }
    }

    /** My PDFs > a PDF's more button > Export (ExportRawPdf): the PDF is written where the save screen points, reported by "cmdFileDownloaded". */
    @Test
    fun aPdfOfMyPdfsIsExportedWhereTheUserSavesIt() {
        val pdf = File(RuntimeEnvironment.getApplication().filesDir, "Report.pdf")
        com.tom_roush.pdfbox.pdmodel.PDDocument().use { it.addPage(com.tom_roush.pdfbox.pdmodel.PDPage()); it.save(pdf) }
        val (activity, pdfs) = showDevicePdfs(pdf.path)
        // Opens the Export action from the first row's options.
        tapOption(activity, pdfs, Action.EXPORT)
        awaitUi { activity.supportFragmentManager.fragments.any { it is ExportRawPdf } }

        val export = activity.supportFragmentManager.fragments.filterIsInstance<ExportRawPdf>().single()
        (export.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val save = shadowOf(activity).nextStartedActivityForResult
        // The save screen is ACTION_CREATE_DOCUMENT, started for a result with request code 9000.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to 9000, save.intent.action to save.requestCode)
        val picked = Uri.parse("content://com.example.files/Report.pdf")
        val written = ByteArrayOutputStream()
        // Bytes the app writes to the picked URI are collected in written.
        shadowOf(activity.contentResolver).registerOutputStream(picked, written)
        val receiver = Downloads()
        // The receiver is registered only around the result, and unregistered in finally, so a
        // failure leaves no listener on the bus.
        EventBus.getDefault().register(receiver)
        try {
            // Returns the picked URI as if the user chose where to save.
            shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(picked))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            EventBus.getDefault().unregister(receiver)
        }
        // Exactly one report, keyed by the picked URI and naming the source file as its first
        // path.
        assertEquals(listOf(picked.toString() to pdf.path), receiver.reported.map { it.id to org.json.JSONArray(it.filePaths).getString(0) })
        // The exported bytes equal the source file's bytes.
        assertTrue(pdf.readBytes().contentEquals(written.toByteArray()))
        // A RateApp prompt follows a successful export.
        assertTrue(activity.supportFragmentManager.fragments.any { it is RateApp })
    }

    /** Taps [action] in the options of My PDFs' first row. */
    private fun tapOption(activity: ContainerActivity, pdfs: UserPdfs, action: Action) {
        // Opens the first row's options and lets the options fragment attach.
        pdfs.recyclerView.getChildAt(0).findViewById<View>(R.id.ivProjectMore).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val options = activity.supportFragmentManager.fragments.filterIsInstance<ProjectOptions>().single()
        val list = options.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // measure(0, 0) asks for an unspecified size. The layout at 1080×4000 then gives every
        // action row a view holder to click.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        // Finds the action's adapter position in the options' items and clicks that row.
        list.findViewHolderForAdapterPosition(options.getAdapterItems()!!.indexOf(action))!!.itemView.performClick()
    }

    /** My PDFs > a PDF's more button > Split: the "Select a file" selection stays, and a tap on a PDF splits it into PDFs listed in My PDFs. */
    @Test
    fun aPdfOfMyPdfsIsSplitFromItsOptions() {
        val pdf = File(RuntimeEnvironment.getApplication().getPdfFolder(), "Walk.pdf")
        com.tom_roush.pdfbox.pdmodel.PDDocument().use { it.addPage(com.tom_roush.pdfbox.pdmodel.PDPage()); it.addPage(com.tom_roush.pdfbox.pdmodel.PDPage()); it.save(pdf) }
        val (activity, listed) = showDevicePdfs(pdf.path)
        // Waits until both of the file's pages are read, before the options are used.
        awaitUi { (listed.items.single() as Project).pages.size == 2 }
        tapOption(activity, listed, Action.SPLIT)
        // Advances the main looper clock one second, running work posted with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The UserPdfs now in the container is looked up again rather than reusing listed.
        val pdfs = activity.supportFragmentManager.findFragmentById(R.id.container) as UserPdfs
        assertEquals("Select a file", pdfs.actionMode?.title)
        awaitUi { pdfs.recyclerView.childCount > 0 }
        pdfs.recyclerView.getChildAt(0).performClick()
        var started: Intent? = null
        // nextStartedService takes the intent off the queue, so `started ?:` keeps the first
        // non-null one.
        awaitUi { started = started ?: shadowOf(activity.application).nextStartedService; started != null }
        // Runs PdfConvertService with the recorded intent, as startService would.
        val service = Robolectric.buildService(com.dorderio.app.network.PdfConvertService::class.java, started).create().startCommand(0, 1).get()
        // The list then holds the two parts and the original.
        awaitUi { pdfs.items.count { it is Project } == 3 }
        // Ends the service once the split is listed.
        service.onDestroy()
        // The parts are named with _1 and _2 and are listed before the original.
        assertEquals(listOf("Walk_1.pdf", "Walk_2.pdf", "Walk.pdf"), pdfs.items.filterIsInstance<Project>().map { it.name })
    }

    /** HomeTools' Merge PDFs opens the Convert screen, which merges the files picked there. */
    @Test
    fun mergeInTheToolsOpensTheConvertScreen() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val tools = HomeTools()
        activity.showFragment(tools)
        // Lets the fragment transaction finish so requireView() has the tools' view.
        shadowOf(Looper.getMainLooper()).idle()
        tools.requireView().findViewById<View>(R.id.cvMergePdf).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the click and idle, the container holds ConvertFiles.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is ConvertFiles)
    }
}
