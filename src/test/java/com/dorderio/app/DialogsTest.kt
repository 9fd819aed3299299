/*
 * Drives the app's dialog screens inside Robolectric activities and checks what each one hands
 * back: a picked action, a date and time, a language, a country, a video part, a credits message
 * or a share intent. Results come back in two ways. The first is EventBus, where the Receiver
 * registered in setUp collects the payloads, codes and strings of the events it matches. The
 * second is the host activity, through listener methods as in Scheduling or through started
 * intents. Each test shows its dialog with showDialogScreen and then idles the main looper,
 * because the dialog's views only exist after queued main-thread work has run.
 */
package com.dorderio.app

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import com.dorderio.app.fragments.DateTimePicker
import com.dorderio.app.fragments.tour.CreditReward
import com.dorderio.app.utilities.ShareYourLove
import com.dorderio.app.model.Country
import com.dorderio.app.model.Language
import com.dorderio.app.widget.CountryPicker
import com.dorderio.app.widget.LanguagePicker
import com.dorderio.core.base.getDefaultPreferences
import java.util.Calendar
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.activity.main.ProjectSettingsActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.widget.Action
import com.dorderio.app.widget.ProjectOptions
import com.dorderio.app.widget.VideoPartOptions
import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.withId
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import de.greenrobot.event.EventBus
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's dialogs, shown the way its screens show them. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * A bare ToolbarActivity subclass, so a test can build a real activity to show a dialog on
     * without opening any screen of the app.
     */
    class Host : ToolbarActivity()

    /** A screen that schedules: it takes the picked day and time. */
    class Scheduling : ToolbarActivity(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        /**
         * Holds year, month and day from onDateSet, then hour and minute from onTimeSet, in call
         * order. A date pick followed by a time pick therefore gives five numbers, such as year,
         * month, day, 14, 30, and the month is the 0-based Calendar month.
         */
        val picked = mutableListOf<Int>()
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) { picked += listOf(year, month, day) }
        override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) { picked += listOf(hour, minute) }
    }

    /** Stands for the designs list: it takes the actions the options hand on. */
    class Receiver {
        /**
         * Collects the payloads of the action, language and country events and the string of the
         * shared-love event, in arrival order. The tests compare it with a one-element list, so
         * any extra event makes them fail.
         */
        val actions = mutableListOf<Any?>()
        /**
         * Holds the codes of cmdExecuteAction events only; the video part test expects the id
         * given with withId to appear here.
         */
        val codes = mutableListOf<Int>()
        /**
         * EventBus 2 finds this handler by its onEventMainThread name and delivers on the main
         * thread, so events only arrive once the main looper is idled.
         */
        fun onEventMainThread(event: Event) {
            // A cmdExecuteAction event adds both its code here and its payload on the next line.
            if (event.name == "cmdExecuteAction") codes += event.code
            if (event.name == "cmdExecuteAction" || event.name == "cmdLanguageSelected" || event.name == "cmdCountrySelected") actions += event.payload
            if (event.name == "cmdNotifySharedLove") actions += event.string
        }
    }

    /**
     * JUnit makes a new test instance for each test, so both lists start empty in every test.
     */
    private val receiver = Receiver()

    @Before
    fun setUp() {
        startBackendStandIn()
        // Registered before any dialog is shown, so no event a dialog posts is missed.
        EventBus.getDefault().register(receiver)
    }

    @After
    fun tearDown() {
        // The default EventBus is process-wide; a receiver left registered would keep collecting
        // events from later tests.
        EventBus.getDefault().unregister(receiver)
        clearUserSession()
        Cache.reset()
        stopBackendStandIn()
    }

    /**
     * Builds and sets up a Host, applies the app theme and shows ProjectOptions with the design
     * JSON under argProject. It then idles the looper so the dialog view exists, and returns the
     * host so callers can inspect the intents it starts.
     */
    private fun show(design: String): Pair<Host, ProjectOptions> {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val options = ProjectOptions().withArgs("argProject" to design)
        activity.showDialogScreen(options)
        shadowOf(Looper.getMainLooper()).idle()
        return activity to options
    }

    private fun pick(options: ProjectOptions, action: Action) {
        val list = options.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The RecyclerView only binds view holders after it is measured and laid out; the
        // 4000-pixel height gives room for rows below a normal screen to be bound.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        // The row is found by the action's index among the adapter items, so the test does not
        // depend on the order in which the options list their actions.
        list.findViewHolderForAdapterPosition(options.getAdapterItems()!!.indexOf(action))!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun projectOptionsListsTheDesignsActionsAndHandsOnThePickedOne() {
        val (_, options) = show("""{"id":7,"company":{"id":3,"domain":"acme"},"name":"Flyer"}""")

        // A design that is no PDF offers neither splitting nor importing.
        val actions = options.getAdapterItems()!!
        assertEquals(false, Action.SPLIT in actions || Action.IMPORT in actions)
        assertEquals("Flyer", options.view!!.findViewById<EditText>(R.id.etTitle).text.toString())

        // Picking DUPLICATE posts it as the event payload and closes the dialog, which the false
        // isAdded confirms.
        pick(options, Action.DUPLICATE)
        assertEquals(listOf<Any?>(Action.DUPLICATE), receiver.actions)
        assertEquals(false, options.isAdded)

        // Settings open the design's settings screen instead.
        val (host, settings) = show("""{"id":7,"company":{"id":3,"domain":"acme"},"name":"Flyer"}""")
        pick(settings, Action.SETTINGS)
        assertEquals(ProjectSettingsActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun aChangedTitleIsSavedBeforeThePickedAction() {
        val repository = Dorderio.repository
        val design = runBlocking {
            signUpAndSignIn("options${System.nanoTime()}@example.com")
            createActiveCompany("Pat's")
            createDesign("Poster")
        }
        val (_, options) = show(design.toString())

        options.view!!.findViewById<EditText>(R.id.etTitle).setText("Summer poster")
        pick(options, Action.DOWNLOAD)
        // The action is handed on only after the title is saved, so once it arrives the GET below
        // must already see the new title.
        runMainLooperUntil(null) { receiver.actions.isNotEmpty() }

        assertEquals(listOf<Any?>(Action.DOWNLOAD), receiver.actions)
        // Built from the company id and the design id; for example, company 3 and design 7 give
        // brand/companies/3/designs/7.
        val endpoint = "brand/companies/${design.getJSONObject("company").getLong("id")}/designs/${design.getLong("id")}"
        assertEquals("Summer poster", runBlocking { repository.execute<JSONObject>(endpoint, method = MethodType.GET).data!!.getString("title") })
        // The dialog's own project copy carries the new title as well.
        assertEquals("Summer poster", options.project.title)
    }

    @Test
    fun dateTimePickerHandsTheDayThenTheTimeToTheScreenUnderIt() {
        val activity = Robolectric.buildActivity(Scheduling::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // Three days ahead at 14:30, so the preset time lies after the argMinDateTime of now
        // passed below.
        val time = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3); set(Calendar.HOUR_OF_DAY, 14); set(Calendar.MINUTE, 30) }
        val picker = DateTimePicker().withArgs(
            "argDateTime" to time.timeInMillis,
            "argMinDateTime" to System.currentTimeMillis()
        )
        activity.showDialogScreen(picker)
        shadowOf(Looper.getMainLooper()).idle()

        (picker.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button is pressed without turning any wheel, so the preset day and time are
        // what get handed on.
        shadowOf(Looper.getMainLooper()).idle()

        // The three day numbers must come before the hour and minute, which checks that onDateSet
        // runs before onTimeSet.
        assertEquals(listOf(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), 14, 30), activity.picked)
    }

    @Test
    fun languagePickerFindsASupportedLanguageAndHandsItOn() {
        // Written to the default preferences before the picker is shown, so the picker's list is
        // limited to these three codes.
        getDefaultPreferences().edit().putStringSet("prefsKeySupportedLanguages", setOf("en_us", "de_de", "nl_nl")).apply()
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val picker = LanguagePicker()
        activity.showDialogScreen(picker)
        // Polls for up to ten seconds, sleeping and idling the looper, because the items fill in
        // asynchronously and empty items mean they have not arrived yet.
        val deadline = System.currentTimeMillis() + 10_000
        while (picker.items.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Only the languages the web app supports, in the app's language order.
        assertEquals(listOf("en_us", "de_de", "nl_nl"), picker.items.map { it.code })

        // Only row 0 is clicked after the search, so the filter must put the expected language
        // first.
        picker.view!!.findViewById<EditText>(R.id.etSearch).setText("flemish")
        shadowOf(Looper.getMainLooper()).idle()
        val list = picker.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Nederlands"), receiver.actions.map { (it as Language).nativeName })
    }

    @Test
    fun creditRewardTellsTheCreditsEarned() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // The credit count is passed under the item key, and the message is expected to contain 5.
        val reward = CreditReward().withArgs("item" to 5)
        activity.showDialogScreen(reward)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("You earned 5 credits.", reward.view!!.findViewById<TextView>(R.id.tvMessage).text.toString())
    }

    @Test
    fun shareYourLoveSharesTheAppAndTellsTheScreenWaitingForIt() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // The argReason string comes back as the event string after sharing, so the screen that
        // asked learns why.
        val share = ShareYourLove().withArgs("argReason" to "Download PDF")
        activity.showDialogScreen(share)
        shadowOf(Looper.getMainLooper()).idle()

        (share.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The started activity carries the real share intent under EXTRA_INTENT, as a chooser
        // intent does.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(true, sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(activity.packageName))
        assertEquals(listOf<Any?>("Download PDF"), receiver.actions)
    }

    @Test
    fun countryPickerFindsACountryAndHandsItOn() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val picker = CountryPicker()
        activity.showDialogScreen(picker)
        // Polls the same way as the language picker, since the countries also arrive
        // asynchronously.
        val deadline = System.currentTimeMillis() + 10_000
        while (picker.items.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val list = picker.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        // Laid out taller than the other lists so that the divider row after the frequent
        // countries gets a view holder.
        list.layout(0, 0, 1080, 8000)
        // The divider between the frequent countries and all of them picks nothing.
        list.findViewHolderForAdapterPosition(picker.items.indexOfFirst { it.code == "DISABLED" })!!.itemView.performClick()

        // If the divider click above had handed anything on, receiver.actions would hold two
        // entries and the final check would not match.
        picker.view!!.findViewById<EditText>(R.id.etSearch).setText("swi")
        shadowOf(Looper.getMainLooper()).idle()
        // Laid out again so that holders for the filtered rows are bound before row 0 is looked
        // up.
        list.layout(0, 0, 1080, 8000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("CH"), receiver.actions.map { (it as Country).code })
    }

    @Test
    fun videoPartOptionsHandsThePickedPartToTheScreenThatOpenedIt() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // The id 42 comes back as the event code, which tells the opener that the pick is its own.
        val options = VideoPartOptions().withId(42L)
        activity.showDialogScreen(options)
        shadowOf(Looper.getMainLooper()).idle()
        // Without the video editor in this app, ADD follows the parts up to BLANK.
        assertEquals(listOf(VideoPart.Type.VIDEO, VideoPart.Type.IMAGE, VideoPart.Type.BLANK, VideoPart.Type.ADD), options.items)

        val list = options.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        // Row 1 is IMAGE in the item order checked above.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf<Any?>(VideoPart.Type.IMAGE), receiver.actions)
        assertEquals(listOf(42), receiver.codes)
    }
}
