/*
 * Robolectric tests of the core library's helpers. They cover default preferences and their write
 * to disk, error reporting through Sentry, toasts and alerts, a view inflated by class name, an
 * options list screen, passing a screen by intent, session tracking from lifecycle calls, and
 * EventBus delivery to screens. Several tests poll with short sleeps and idle the main looper,
 * because the code under test hands work to other threads. Sentry is closed after every test, so a
 * client set up in one test does not stay active for the next.
 */
package com.dorderio.core

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.fragment.OptionItem
import com.dorderio.core.fragment.OptionsScreenFragment
import android.content.Intent
import com.dorderio.app.Screen
import com.dorderio.core.base.Config as CoreConfig
import com.dorderio.core.base.Page
import android.app.Activity
import com.dorderio.core.base.SessionListener
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.putNullableString
import com.dorderio.core.base.stringSet
import com.dorderio.core.base.putNullableStringSet
import com.dorderio.core.base.removeKey
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.okButton
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.toast
import com.dorderio.core.view.FixedVideoView
import io.sentry.Sentry
import io.sentry.SentryEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * Robolectric's application object for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun closeSentry() = Sentry.close()

    @Test
    fun preferenceIsStoredReadBackAndWrittenToDisk() {
        getDefaultPreferences().putNullableString("user_email", "a@b.c")
        getDefaultPreferences().putNullableStringSet("prefsKeyCancelledOrderIds", setOf("1", "2"))
        assertEquals("a@b.c", getDefaultPreferences().getString("user_email", null))
        assertEquals(setOf("1", "2"), getDefaultPreferences().stringSet("prefsKeyCancelledOrderIds"))

        // The write reaches the preferences file in the background.
        val file = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)
        // The file is the platform's default preferences file, named after the package. The loop
        // polls it for up to 5 s until the background write shows up.
        val deadline = System.currentTimeMillis() + 5000
        while (file.getString("user_email", null) == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("a@b.c", file.getString("user_email", null))

        // Reads through getDefaultPreferences see the removal at once.
        getDefaultPreferences().removeKey("user_email")
        assertNull(getDefaultPreferences().getString("user_email", null))
    }

    @Test
    fun errorsAreReportedToSentryAndLogsAreNot() {
        val sent = mutableListOf<SentryEvent>()
        // Sentry needs a DSN to initialise.
        Sentry.init { options ->
            options.dsn = "https://key@localhost/1"
            // The hook records each event and then returns null, which drops it, so the test can
            // inspect everything that would have been sent.
            options.setBeforeSend { event, _ -> sent += event; null }
        }

        // A plain log line and an exception logged at priority 5, Android's WARN level, produce no
        // event.
        ErrorReporter.log("just a log line")
        ErrorReporter.log(5, Exception("a warning"))
        assertTrue(sent.isEmpty())

        // An explicit report and an exception logged at priority 6, Android's ERROR level, each
        // produce one event, in call order.
        ErrorReporter.report(IllegalStateException("broken"))
        ErrorReporter.logException(6, Exception("an error"))
        assertEquals(listOf("broken", "an error"), sent.map { it.throwable?.message })

        // A message logged at ERROR is sent as an event of its own.
        ErrorReporter.logError("export failed")
        // This event carries the text as its formatted message.
        assertEquals("export failed", sent.last().message?.formatted)
    }

    @Test
    fun toastShowsTheMessage() {
        app.toast("Saved")
        // Idles the looper so the toast is actually shown before its text is read.
        ShadowLooper.idleMainLooper()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fixedVideoViewInflatesFromALayout() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        // createView uses the constructor that takes a context and an attribute set, so this
        // checks that FixedVideoView can be inflated from a layout.
        val view = LayoutInflater.from(activity).createView(FixedVideoView::class.java.name, null, Robolectric.buildAttributeSet().build())
        assertTrue(view is FixedVideoView)
    }

    @Test
    fun alertShowsItsButtonsAndRunsTheirActions() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        activity.setTheme(R.style.AppTheme)
        var clicked: String? = null
        // The block adds OK and Cancel buttons with their actions. The !! fails the test if
        // showDialog gives back null.
        val dialog = activity.alertCompat("Delete the file?", "Delete") {
            okButton { clicked = "ok" }
            cancelButton { clicked = "cancel" }
        }.showDialog()!!

        assertTrue(dialog.isShowing)
        // The buttons use the platform's own ok and cancel strings.
        assertEquals(app.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals(app.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's action runs only after the looper is idled.
        ShadowLooper.idleMainLooper()
        assertEquals("ok", clicked)
    }

    /**
     * The smallest possible OptionItem, holding only a title.
     */
    class Option(override val title: CharSequence) : OptionItem

    /**
     * A screen whose getCache returns two fixed items and that records each clicked position.
     */
    class Options : OptionsScreenFragment<Option>() {
        val clicked = mutableListOf<Int>()
        override fun getCache() = listOf(Option("Rename"), Option("Delete"))
        override fun onItemClick(view: View, position: Int) { clicked += position }
    }

    @Test
    fun listScreenShowsItsItemsAndReportsClicks() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val screen = Options()
        // commitNow attaches the screen synchronously, so its view exists before the polling loop
        // that follows.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // The cached items load off the main thread
        repeat(100) { if (screen.items.size < 2) { Thread.sleep(20); ShadowLooper.idleMainLooper() } }

        val list = screen.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        // An exact 480 by 800 measure and layout makes the list create a child view for each of
        // the two rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertEquals(listOf("Rename", "Delete"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tvTitle)!!.text.toString()
        })
        // The empty-state view is hidden once items exist.
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.tvEmpty)!!.visibility)

        // A click on the second child reaches onItemClick with position 1.
        list.getChildAt(1).performClick()
        assertEquals(listOf(1), screen.clicked)
    }

    @Test
    fun screenIsCarriedByIntentAndTakenOnce() {
        // Page resolves screens through CoreConfig.screens, so the app's Screen list is installed
        // first.
        CoreConfig.screens = Screen.values().toList()
        val intent = Screen.TEAM.asIntent
        assertEquals(Screen.TEAM, Page.fromIntent(intent))
        // takeFromIntent returns the screen and also removes it from the intent, so the next
        // fromIntent finds nothing.
        assertEquals(Screen.TEAM, Page.takeFromIntent(intent))
        assertNull(Page.fromIntent(intent))
        // An index equal to the number of screens is one past the last one and resolves to null.
        assertNull(Page.fromIntent(Intent().putExtra(Page.EXTRA_SCREEN, Screen.values().size)))
    }

    @Test
    fun sessionStartsInForegroundAndEndsAfterTimeInBackground() {
        val calls = mutableListOf<String>()
        // A tracker that records each callback as a short string, with its flag where it has one.
        CoreConfig.screenTracker = object : CoreConfig.ScreenTracker {
            override fun onSessionStart(firstActivity: Activity, fromBackground: Boolean, deferred: Boolean) { calls += "start $fromBackground" }
            override fun onScreenChanged(name: String, activity: Activity?) { calls += "screen" }
            override fun onSessionEnd(lastActivityHashCode: Int, context: Context, toBackground: Boolean) { calls += "end $toBackground" }
        }
        val listener = SessionListener()
        val first = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val second = Robolectric.buildActivity(AppCompatActivity::class.java).get()

        // Both activities are started and then both stopped, so the app has gone from foreground
        // to background.
        listener.onActivityStarted(first)
        listener.onActivityStarted(second)
        listener.onActivityStopped(second)
        listener.onActivityStopped(first)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // After one second only the start and one screen change have been told; the session end
        // has not yet come.
        assertEquals(listOf("start true", "screen"), calls)

        // Three more seconds of looper time move past the delay before the session end, and the
        // loop below then polls for up to 5 s.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        // The end is told after the network status is read off the main thread.
        val deadline = System.currentTimeMillis() + 5000
        while (calls.size < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf("start true", "screen", "end true"), calls)
        // The tracker is reset so later tests do not call into it.
        CoreConfig.screenTracker = null
    }

    /**
     * A ScreenFragment that records the command of each event it receives.
     */
    class Listening : ScreenFragment() {
        val commands = mutableListOf<String>()
        override fun onEventMainThread(event: Event) { commands += event.command }
    }

    @Test
    fun screenReceivesBusCommandsWhileItExists() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = Listening()
        // The screen is added by tag with no container, since only its event handling is under
        // test.
        activity.supportFragmentManager.beginTransaction().add(screen, "listening").commitNow()

        Event("cmdRefreshProjects").send()
        ShadowLooper.idleMainLooper()
        activity.supportFragmentManager.beginTransaction().remove(screen).commitNow()
        Event("cmdAfterRemoval").send()
        ShadowLooper.idleMainLooper()

        // Only the event sent while the screen was attached was delivered; the one sent after
        // removal was not.
        assertEquals(listOf("cmdRefreshProjects"), screen.commands)
    }
}
