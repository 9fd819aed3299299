package com.dorderio.app.widget

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.model.AddressAndOrder
import com.dorderio.app.model.PostItem
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.stopBackendStandIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Category
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateAction
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The pickers, shown the way the app's screens show them; their picks reach the screen as events. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * A bare ToolbarActivity subclass that show uses as the host.
     */
    class Host : ToolbarActivity()

    class Receiver {
        val events = mutableListOf<Event>()
        /**
         * EventBus calls onEventMainThread on the main thread, so collected events appear only
         * after the looper is idled.
         */
        fun onEventMainThread(event: Event) { events += event }
    }

    private val receiver = Receiver()

    @Before
    fun setUp() {
        // Creating Picasso's content provider gives Picasso the context it needs before any picker
        // row loads an image.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        // The receiver is unregistered after each test, so a finished test's receiver stops
        // collecting events.
        EventBus.getDefault().register(receiver)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(receiver)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Starts a fresh host, applies the app theme and shows the dialog. It then idles so the view
     * and first items are in place before the caller reads them.
     */
    private fun <T, F : RecyclerDialogFragment<T>> show(dialog: F): F {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        activity.showDialogScreen(dialog)
        idle()
        return dialog
    }

    private fun row(dialog: RecyclerDialogFragment<*>, position: Int): View {
        val list = dialog.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out the list at 1080 by 4000 px makes it bind its rows, so
        // findViewHolderForAdapterPosition can find them. The !! fails the test if the row was not
        // bound.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun unitFilterPickIsTheFormatListsFilter() {
        // A Hilt screen hosts it: its Hilt base injects it on attach.
        val host = Robolectric.buildActivity(com.dorderio.app.activity.AudioPickerActivity::class.java).setup().get()
        val picker = UnitFilterPicker()
        host.showDialogScreen(picker)
        idle()
        // Rows follow the UnitFilter order, so the ordinal is that unit's row. The pick is stored
        // in Cache.paperMeasureUnit.
        row(picker, UnitFilter.MM.ordinal).performClick()
        idle()
        assertEquals(UnitFilter.MM, Cache.paperMeasureUnit)
    }

    @Test
    fun businessCategorySearchFindsEveryLevelAndTheTappedOneIsPicked() {
        val picker = show(BusinessCategoryPicker())
        // At the top level the main categories are listed by name.
        assertEquals("Education", picker.items.first().name)

        // Typing runs a search across every level, and after idling only Pizzeria matches "pizz".
        picker.view!!.findViewById<EditText>(R.id.etSearch).setText("pizz")
        idle()
        assertEquals(listOf("Pizzeria"), picker.items.map { it.name })
        // A search result's row shows its parent categories as breadcrumbs.
        assertEquals("Food & Drink › Restaurant", row(picker, 0).findViewById<TextView>(R.id.tvBreadcrumbs).text.toString())

        row(picker, 0).performClick()
        idle()
        // A pick sends cmdCategorySelected with the Category as its payload and dismisses the
        // picker.
        assertEquals("Pizzeria", (receiver.events.single { it.name == "cmdCategorySelected" }.payload as Category).name)
        assertEquals(false, picker.isAdded)
    }

    @Test
    fun theProtectedAddressCannotBeDeletedAndAPickIsHandedOn() {
        val picker = show(AddressPicker().withArgs(
            "argAddresses" to """[{"id":1,"name":"Office","city":"Berlin"},{"id":2,"name":"Store","city":"Bonn"}]""",
            "argPreventDeletionOfAddressId" to 1L
        ))
        // The add row comes first; the billing address keeps its place but shows no delete button.
        assertEquals("Office, Berlin", row(picker, 1).findViewById<TextView>(R.id.tvName).text.toString())
        // The protected address, id 1, keeps its row but its delete button is hidden.
        assertEquals(View.INVISIBLE, row(picker, 1).findViewById<View>(R.id.bDelete).visibility)
        row(picker, 1).findViewById<View>(R.id.bDelete).performClick()
        assertEquals(2, picker.items.size)

        // Row 2 is the second address, Store, because the add row sits at 0. Its id, 2, comes back
        // in the event's obj.
        row(picker, 2).performClick()
        idle()
        assertEquals(2L, (receiver.events.single { it.name == "cmdAddressSelected" }.obj as AddressAndOrder).id)
    }

    @Test
    fun templateOptionsOfferOnlyWhatTheUserMayDo() {
        // No workspace and no automation: only editing and using the template are offered.
        val options = show(TemplateOptions().withArgs("argAutomatedTemplate" to true))
        // items holds exactly the offered actions, in row order.
        assertEquals(listOf(TemplateAction.EDITOR, TemplateAction.VIEW), options.items)

        // Tapping EDITOR sends cmdOpenTemplateEdit, and its flag is true, matching the
        // argAutomatedTemplate passed in.
        row(options, 0).performClick()
        idle()
        val event = receiver.events.single { it.name == "cmdOpenTemplateEdit" }
        assertEquals(true, event.flag)
    }

    @Test
    fun aTapOnTheBoardPickersPaginationFooterPicksNoBoard() {
        // The cache entry is keyed with the account id 8 from the item argument. It lets the
        // picker list this board with no backend running.
        Cache.boards["Board Picker_8"] = mutableListOf(PostItem.PostStatus("1", "Recipes", "8"))
        val picker = show(BoardPicker().withArgs("item" to """{"app":"THIS","id":"8","name":"Pat","accessToken":""}"""))
        assertEquals(listOf("Recipes"), picker.items.map { it.name })

        // The footer row past the boards, as the loading of a next page shows it.
        picker.notifyItemInserted(picker.items.size)
        // Row 1 is the footer that notifyItemInserted added past the only board, not a board.
        row(picker, 1).performClick()
        idle()
        // A tap on the footer sends no cmdBoardSelected and leaves the picker open.
        assertEquals(emptyList<Event>(), receiver.events.filter { it.name == "cmdBoardSelected" })
        assertEquals(true, picker.isAdded)

        row(picker, 0).performClick()
        idle()
        assertEquals("Recipes", (receiver.events.single { it.name == "cmdBoardSelected" }.payload as PostItem.PostStatus).name)
    }

    /** Runs the main looper until [done], giving the backend's answers time to arrive. */
    private fun until(done: () -> Boolean) {
        // Runs up to 200 rounds, each sleeping 25 ms of real time, so the wait lasts at least 5 s
        // before it fails.
        repeat(200) {
            // idleFor advances the looper clock by 50 ms and runs any delayed posts, while the
            // real sleep gives the backend calls time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("Timed out")
    }

    @Test
    fun theBoardPickerListsCreatesAndSearchesTheConnectedAccountsBoards() {
        startBackendStandIn()
        try {
            // A unique email per run keeps this sign-up from clashing with users already created
            // on the same backend.
            val email = "boards${System.nanoTime()}@example.com"
            runBlocking {
                // The sign-up goes straight through the repository without credentials attached,
                // since no user is signed in yet.
                Dorderio.repository.execute<JSONObject>("business/users",
                    newJsonObject().put("email", email).put("password", "secret").toRequestBody(), doNotAppendCredentials = true)
            }
            // connectPinterest gives back a token for the new user's account, which the picker
            // receives as accessToken.
            val token = BackendStandIn.connectPinterest(email)!!
            val picker = show(BoardPicker().withArgs("item" to """{"app":"THIS","id":"7","name":"Pat","accessToken":"$token"}"""))
            // Waits until the first load finishes with an empty board list.
            until { picker.isIdle && picker.view!!.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }

            // A new board is created on the account and heads the list.
            for (name in listOf("Recipes", "Garden")) {
                picker.view!!.findViewById<EditText>(R.id.etName).setText(name)
                picker.view!!.findViewById<View>(R.id.bCreateBoard).performClick()
                // Each new board must head the list before the next name is typed, so Garden ends
                // up above Recipes.
                until { picker.isIdle && picker.items.firstOrNull()?.name == name }
            }
            assertEquals(listOf("Garden", "Recipes"), picker.items.map { it.name })

            // A search lists the server's matches.
            picker.view!!.findViewById<EditText>(R.id.etSearch).setText("rec")
            // The wait ends once the list holds only the server's match, Recipes.
            until { picker.isIdle && picker.items.map { it.name } == listOf("Recipes") }

            row(picker, 0).performClick()
            idle()
            assertEquals("Recipes", (receiver.events.single { it.name == "cmdBoardSelected" }.payload as PostItem.PostStatus).name)
        } finally {
            // This runs even when an assertion fails, so the backend never stays up for later
            // tests.
            stopBackendStandIn()
        }
    }
}
