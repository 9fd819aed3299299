/*
 * Tests three things: the Event type sent on the default EventBus, Project JSON parsing with its
 * memory and file cache, and the time helpers behind the editor's time input. tearDown unregisters
 * the subscriber if a test registered it and resets Cache, so no test sees another test's events
 * or cached projects.
 */
package com.dorderio.app.model

import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

// Plain Application until com.dorderio.app.Dorderio is in the build
@RunWith(RobolectricTestRunner::class)
class ModelTest {
    /**
     * EventBus finds onEventMainThread by its name and calls it on the main thread. received keeps
     * the events in arrival order.
     */
    class Subscriber {
        val received = ArrayList<Event>()
        fun onEventMainThread(event: Event) {
            received += event
        }
    }

    private val subscriber = Subscriber()

    @After
    fun tearDown() {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
        Cache.reset()
    }

    @Test
    fun sentEventReachesSubscribers() {
        EventBus.getDefault().register(subscriber)
        Event("cmdShowConvertScreen").send()
        // Sent with a 300 ms delay, this event is posted later. Right after send, only the first
        // event has arrived.
        Event("cmdExecuteAction", null, 7, null, "item").send(300L)
        assertEquals(listOf("cmdShowConvertScreen"), subscriber.received.map { it.command })
        // Advancing the paused main looper by 300 ms runs the delayed post, so the last received
        // event is the delayed one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val delayed = subscriber.received.last()
        assertEquals(7, delayed.code)
        assertEquals("item", delayed.payload)
    }

    @Test
    fun eventIgnoredWithoutSubscribersIsDropped() {
        // The event is sent before any subscriber is registered and is flagged to be ignored in
        // that case, so the subscriber registered later never receives it.
        Event("cmdTextChanged", "x", ignoreIfNoSubscribers = true).send()
        EventBus.getDefault().register(subscriber)
        assertTrue(subscriber.received.isEmpty())
    }

    @Test
    fun readersGetTheSlotUnderTheirName() {
        // Each reader returns the slot it aliases: filePath reads name, data reads extras, id
        // reads callerId, flow reads mediaPickingFlow and type reads the command.
        val event = Event("cmdFileUploaded", "https://localhost/f.pdf", name = "f.pdf", extras = "bundle", callerId = 3, mediaPickingFlow = com.dorderio.app.activity.MediaPickingFlow.VIDEO)
        assertEquals("f.pdf", event.filePath)
        assertEquals("bundle", event.data)
        assertEquals(3, event.id)
        assertEquals(com.dorderio.app.activity.MediaPickingFlow.VIDEO, event.flow)
        assertEquals("cmdFileUploaded", event.type)
        // number reads back the 5 passed right after the command.
        assertEquals(5, Event("cmdFabPressed", 5).number)
    }

    @Test
    fun projectJsonIsParsedCachedAndWrittenBackUnchanged() {
        val json = """{"id":12,"encoded_id":"abc12","name":"Flyer","title":"Flyer","folder":3,"company":{"id":1,"domain":"acme"},"owner":7,
            "pages":[{"id":5,"project_id":"abc12","last_mod":0,"format_id":"","unit":"mm","width":210.0,"height":297.0,"animateElementsTogether":false}],"is_pdf":false,
            "team_permissions":[{"id":4,"membership":9}],"created_at":"2026-01-01T00:00:00Z","updated_at":"2026-01-02T00:00:00Z"}"""
        val project = Project.fromJson(json)!!
        // After Cache.clear the project is still found, so it comes back from the persisted copy.
        // Comparing parsed JSON ignores key order and spacing but still needs every field to
        // survive.
        cacheProject(project, folderId = project.folderId)
        Cache.clear()
        val cached = getCachedProject("abc12")!!
        assertEquals("Flyer", cached.title)
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(cached.toJson()))
    }

    @Test
    fun deletedProjectLeavesMemoryListsAndFile() {
        val project = Project.fromJson("""{"id":8,"title":"Old"}""")!!
        cacheProject(project, folderId = 1L)
        ApplicationProvider.getApplicationContext<android.content.Context>().removeProjectFromCache(project)
        // Removal empties the folder's memory list, keyed "Folder_1" from folderId 1, and the id
        // no longer resolves to a cached project.
        assertTrue(Cache.projects["Folder_1"]!!.isEmpty())
        assertNull(getCachedProject("8"))
    }

    @Test
    fun cacheUpdateOnlySkipsUncachedProjectsAndResponsesSurviveClear() {
        // updateCachedProject only replaces a project that is already cached, so an unseen project
        // stays absent.
        updateCachedProject(Project.fromJson("""{"encoded_id":"new1"}""")!!)
        assertNull(getCachedProject("new1"))
        // Responses are cached by URL, and this one is still there after Cache.clear.
        cacheJson("http://localhost/brand/companies/1/designs/x", org.json.JSONObject("""{"a":1}"""))
        Cache.clear()
        assertEquals("""{"a":1}""", cachedResponse("http://localhost/brand/companies/1/designs/x"))
    }

    @Test
    fun editorTimeInputReadsBackWhatItShows() {
        // 65250 ms is 1 min 5.25 s, so two places after seconds give "1:05.25". Passing 3_600_000,
        // an hour, adds an hours field, and zero places drop the fraction, giving "0:01:05".
        assertEquals("1:05.25", 65250L.formatTime(placesAfterSeconds = 2))
        assertEquals("0:01:05", 65250L.formatTime(3_600_000L, placesAfterSeconds = 0))
        // Parsing accepts a comma before the fraction and returns a Date whose time is the
        // milliseconds, 65250. A non-digit gives null.
        assertEquals(65250L, "1:05,25".parseDate()!!.time)
        assertNull("1:x5".parseDate())
    }
}
