package com.dorderio.app.fragments

import android.view.View
import android.graphics.Bitmap
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.widget.VideoAction
import java.io.File
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.Project
import com.dorderio.app.model.remove
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.cacheFolder
import com.dorderio.core.base.gson
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProjectsListTest {
    @Before
    fun setUp() = runBlocking {
        // Picasso's provider is created by hand before any screen loads images.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        startBackendSignedIn("dee")
        createActiveCompany()
    }

    /** Screens shown by a test: destroyed after it, so that none of them stays on the event bus for the next test. */
    private val shown = mutableListOf<org.robolectric.android.controller.ActivityController<ContainerActivity>>()

    @After
    fun tearDown() {
        // Pause, stop and destroy run in lifecycle order, all before signOutAndStopBackend.
        shown.forEach { it.pause().stop().destroy() }
        signOutAndStopBackend()
    }

    /**
     * Sends body to the active company's path and returns the answer's data; data!! fails the test
     * when there is none.
     */
    private fun post(path: String, body: JSONObject) = runBlocking {
        Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/$path", body.toRequestBody()).data!!
    }

    /**
     * Uses the same company-scoped path with no body and reads the answer as an array.
     */
    private fun list(path: String) = runBlocking {
        Dorderio.repository.execute<JSONArray>("brand/companies/${getActiveCompanyIdBase()}/$path").data!!
    }

    /**
     * Reads the text view with the given id in each attached row; rows without that view are
     * skipped, and rows not laid out are not counted.
     */
    private fun RecyclerView.texts(id: Int): List<String> = (0 until childCount).mapNotNull { i ->
        getChildAt(i).findViewById<TextView?>(id)?.text?.toString()
    }

    /**
     * The cast fails if foldersContainer holds no ProjectFolders.
     */
    private fun UserProjects.folders() = childFragmentManager.findFragmentById(R.id.foldersContainer) as ProjectFolders

    /**
     * Shows the user's designs (as the screen list does) and waits for its lists to load, the designs until the backend's
     * answer is in (kept in Cache.projects): the list shows its cache first, and the answer replaces the rows when it comes.
     */
    private fun showUserProjects(): UserProjects {
        // Recorded in shown before the screen is used, so tearDown destroys it even if a later
        // wait fails.
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().also { shown += it }.get()
        val screen = Screen.USER_PROJECTS.create() as UserProjects
        activity.showFragment(screen)
        awaitUi { screen.view != null && screen.itemsLoaded && screen.folders().itemsLoaded && Cache.projects[screen.currentDataKey()] != null }
        return screen
    }

    @Test
    fun listsTheDesignsAndFoldersOfTheOpenFolder() {
        // The folder's id is used below to put Invoice inside it.
        val folder = post("designs-folders", newJsonObject().put("name", "Clients"))
        post("designs", newJsonObject().put("title", "Poster"))
        post("designs", newJsonObject().put("title", "Invoice").put("folder", folder.getLong("id")))

        val screen = showUserProjects()
        // Only Poster shows at the top level, since Invoice sits in Clients.
        awaitUi { screen.recyclerView.texts(R.id.tvTitle) == listOf("Poster") }
        awaitUi { screen.folders().recyclerView.texts(R.id.tvName) == listOf("Clients") }

        // A tap on the folder opens it: its designs are listed.
        screen.folders().recyclerView.getChildAt(0).performClick()
        awaitUi { screen.recyclerView.texts(R.id.tvTitle) == listOf("Invoice") }

        // Back leaves the folder.
        screen.requireActivity().onBackPressed()
        // Back at the top level, Poster is listed again.
        awaitUi { screen.recyclerView.texts(R.id.tvTitle) == listOf("Poster") }
    }

    @Test
    fun createsAFolderInTheOpenFolder() {
        val screen = showUserProjects()
        // Opens the name dialog; its field is android.R.id.input.
        screen.requireView().findViewById<View>(R.id.bNewFolder).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.input)!!.setText("Invoices")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        awaitUi { screen.folders().recyclerView.texts(R.id.tvName) == listOf("Invoices") }
        assertEquals("Invoices", list("designs-folders").getJSONObject(0).getString("name"))
    }

    @Test
    fun movesADesignIntoAFolder() {
        // Parsed into a Folder with gson, because the event's extra is given the model object.
        val folder = gson.fromJson(post("designs-folders", newJsonObject().put("name", "Clients")).toString(), Folder::class.java)
        post("designs", newJsonObject().put("title", "Poster"))
        val screen = showUserProjects()
        awaitUi { screen.items.size == 1 }

        // What a drop of the design on the folder's row sends.
        Event("cmdUpdateParentIdOfElement", data = screen.items[0] as Project, extra = folder).send()

        // The design leaves the top-level list once it is in the folder.
        awaitUi { screen.items.isEmpty() }
        assertEquals(folder.id, list("designs").getJSONObject(0).getLong("folder"))
    }

    @Test
    fun deletingADesignDropsItFromTheList() {
        post("designs", newJsonObject().put("title", "Poster"))
        val screen = showUserProjects()
        awaitUi { screen.items.size == 1 }

        // The design's delete action (Action.DELETE of its options), confirmed.
        (screen.items[0] as Project).remove(screen.requireActivity() as ToolbarActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Both the items and the row views must be gone.
        awaitUi { screen.items.isEmpty() && screen.recyclerView.childCount == 0 }
        assertEquals(0, list("designs").length())
    }

    @Test
    fun renamesAFolder() {
        post("designs-folders", newJsonObject().put("name", "Clients"))
        val screen = showUserProjects()
        val folders = screen.folders().recyclerView
        awaitUi { folders.childCount == 1 }

        // A long press on the folder row opens the rename dialog.
        folders.getChildAt(0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.input)!!.setText("Customers")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        awaitUi { folders.texts(R.id.tvName) == listOf("Customers") }
        assertEquals("Customers", list("designs-folders").getJSONObject(0).getString("name"))
    }

    @Test
    fun removesAFolderOnceConfirmed() {
        post("designs-folders", newJsonObject().put("name", "Clients"))
        val screen = showUserProjects()
        val folders = screen.folders().recyclerView
        awaitUi { folders.childCount == 1 }

        // The row's bMore asks for confirmation, and the positive button confirms the removal.
        folders.getChildAt(0).findViewById<View>(R.id.bMore).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        awaitUi { folders.childCount == 0 }
        assertEquals(0, list("designs-folders").length())
    }

    @Test
    fun exploreListsAPublicDesign() {
        val design = post("designs", newJsonObject().put("title", "Open house"))
        runBlocking {
            // Marks the design public with a PATCH of is_public.
            Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/designs/${design.getLong("id")}",
                newJsonObject().put("is_public", true).toRequestBody(), method = com.dorderio.app.network.MethodType.PATCH)
        }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().also { shown += it }.get()
        val screen = Screen.EXPLORE_PROJECTS.create() as ExploreProjects
        activity.showFragment(screen)
        // No assertion follows: the wait on the explore list is the whole check.
        awaitUi { screen.view != null && screen.items.any { (it as? Project)?.title == "Open house" } }
    }

    /** HomeTools' video pick, posted again once the designs list shows, becomes a video project at the list's top. */
    @Test
    fun pickedImageForVideoBecomesAVideoProject() {
        val screen = showUserProjects()
        val image = File(screen.requireContext().filesDir, "pick.png")
        // A 40x30 PNG in filesDir is the picked image.
        image.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // These are the ids before the pick, so the new project is found as the one not among
        // them.
        val before = VideoProject.all().map { it.projectId }
        Event("cmdMediaSelected", media = Media(Media.TYPE_LOCAL).apply { url = image.path }, mediaPickingFlow = MediaPickingFlow.IMAGE_FOR_VIDEO).post()
        awaitUi { VideoProject.all().size > before.size }
        val made = VideoProject.all().single { it.projectId !in before }
        // The project's part points at a copy under cacheFolder/video_parts with the same file
        // name, not at the file in filesDir.
        assertEquals(listOf(File(cacheFolder, "video_parts/pick.png").path), made.parts.map { it.path })
        awaitUi { (screen.items.firstOrNull() as? VideoProject)?.projectId == made.projectId }
    }

    /** The list's New video > Blank (ProjectOptions' "cmdExecuteAction"): the video is stored, shown first, and its editor opens. */
    @Test
    fun aBlankVideoMadeFromTheListIsAddedAndOpensItsEditor() {
        val screen = showUserProjects()
        Event("cmdExecuteAction", payload = VideoPart.Type.BLANK).send()
        awaitUi { screen.items.firstOrNull() is VideoProject }
        val made = screen.items.first() as VideoProject
        // The new video is shown first in the list but stored last in VideoProject.all().
        assertEquals(made.projectId, VideoProject.all().last().projectId)
        val started = org.robolectric.Shadows.shadowOf(screen.requireActivity()).nextStartedActivity
        // The editor opens through a redirect whose index is OPEN_VIDEO's ordinal and whose item
        // is the project id.
        assertEquals(RedirectTarget.OPEN_VIDEO.ordinal to made.projectId, started.getIntExtra("index", -1) to started.getStringExtra("item"))
    }

    /** A video row's Duplicate: the copy is stored and shown after it, and the video's file on the device stays. */
    @Test
    fun duplicatingAVideoRowAddsItsCopyAfterIt() {
        val screen = showUserProjects()
        Event("cmdExecuteAction", payload = VideoPart.Type.BLANK).send()
        awaitUi { screen.items.firstOrNull() is VideoProject }
        val video = screen.items.first() as VideoProject
        // Three known bytes go into the video's mp4 file and are checked again after duplicating.
        val file = video.fileFor(screen.requireContext(), "mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        screen.selectedItem = video
        val stored = VideoProject.all().size
        Event("cmdExecuteAction", payload = VideoAction.DUPLICATE).send()
        // The copy is inserted at index 1, right after the original at 0.
        awaitUi { screen.items.size == 2 }
        val copy = screen.items[1] as VideoProject
        // The copy has the same title, and there is one more stored video than before.
        assertEquals(video.title to stored + 1, copy.title to VideoProject.all().size)
        assertEquals(listOf<Byte>(1, 2, 3), file.readBytes().toList())
    }

}
