/*
 * Tests several app-wide hooks: the OneSignal notification extension in the background and in the
 * foreground, session start through Config.screenTracker, the server-downtime dialog, the
 * downgrade check at session start, pending template automations, and a workspace progress push.
 * Some results come from work on a background dispatcher. For those, a test either polls up to 50
 * times with a 100 ms sleep, or launches on Dispatchers.IO and keeps idling the main looper until
 * the job completes, so work posted back to the main thread can run.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.dorderio.app.Dorderio
import com.dorderio.app.NotificationServiceExtension
import com.dorderio.app.activity.DowngradeActivity
import com.dorderio.app.goOnline
import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.AutomationType
import com.dorderio.core.base.Config
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.appContext
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilitiesMoreTest {
    /** A push as the push service hands it to the app's extension (its constructors are the library's own). */
    private fun push(id: Int, title: String): OSNotificationReceivedEvent {
        // The title and alert end up as the toast text, title and body joined by a newline, as the
        // foreground check shows.
        val payload = JSONObject().put("title", title).put("alert", "body of $title")
            .put("custom", JSONObject().put("i", "push-$id").put("a", JSONObject()))
        // The notification and controller constructors are reached by reflection with access
        // forced, and are called with the payload.
        val notification = OSNotification::class.java.getDeclaredConstructor(JSONObject::class.java)
            .apply { isAccessible = true }.newInstance(payload)
        // The controller takes the context, the notification, the payload, two false flags and the
        // current time in milliseconds.
        val controller = Class.forName("com.onesignal.OSNotificationController").getDeclaredConstructor(
            Context::class.java, OSNotification::class.java, JSONObject::class.java,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, java.lang.Long::class.java
        ).apply { isAccessible = true }.newInstance(appContext, notification, payload, false, false, System.currentTimeMillis())
        // The received event comes from the controller's public getter, the same event the
        // extension gets from the library.
        return controller.javaClass.getMethod("getNotificationReceivedEvent").invoke(controller) as OSNotificationReceivedEvent
    }

    @Test
    fun pushGoesToTheTrayInTheBackgroundAndIntoTheAppInTheForeground() {
        // The count is read first because earlier tests may already have raised it.
        val count = Dorderio.waitingNotificationCount
        // With no activity running, the push only sets the badge to 1. The waiting count is
        // unchanged and no toast is shown.
        NotificationServiceExtension().remoteNotificationReceived(appContext, push(7, "Later"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, Dorderio.badgeCount)
        assertEquals(count, Dorderio.waitingNotificationCount)
        assertNull(ShadowToast.getTextOfLatestToast())

        // Starting an activity puts the app in the foreground, and then a push with the same id
        // arrives.
        Robolectric.buildActivity(Activity::class.java).setup()
        NotificationServiceExtension().remoteNotificationReceived(appContext, push(7, "Now"))
        shadowOf(Looper.getMainLooper()).idle()
        // In the foreground the push adds one to the waiting count and shows a toast of the title,
        // a newline and the body.
        assertEquals(count + 1, Dorderio.waitingNotificationCount)
        assertEquals("Now\nbody of Now", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startingAScreenStartsTheSessionThroughTheAppsTracker() {
        // Starting an activity can start a session only if the tracker is the SessionListener.
        assertTrue(Config.screenTracker is SessionListener)
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Session.start stores its start on a background dispatcher.
        val start = (1..50).firstNotNullOfOrNull {
            // Up to 50 polls, 100 ms apart, about five seconds in all. A start value above zero
            // means the start was stored.
            runBlocking { Session.awaitIdStartEnd() }.second.takeIf { it > 0 } ?: null.also { Thread.sleep(100) }
        }
        assertTrue(start != null)
    }

    @Test
    fun aServerDowntimeIsToldOnceWithAContactButton() {
        val activity = Robolectric.buildActivity(com.dorderio.core.activity.ContainerActivity::class.java).setup().get()
        // A unique id from nanoTime keeps the once-only rule from suppressing this dialog. Status
        // 503 with the reason maintenance is the downtime case.
        Config.screenTracker!!.onEvent(com.dorderio.app.model.ErrorInfo("down-${System.nanoTime()}", 503, reason = "maintenance"), activity)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // ServerStatusAlert: a 503 offers to contact support.
        assertEquals(activity.getString(com.dorderio.pdf.R.string.contact_s, Constants.supportContact),
            dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).text.toString())
    }

    @Test
    fun aSubscriptionGoneFromTheStoreAfterItsEndOpensTheDowngradeAtSessionStart() {
        // A token and hash are stored, and order GPA.1 is mapped to a monthly product.
        getDefaultPreferences().edit().putString("user_token", "t").putString("user_hash", "h")
            .putString("prefsKeyProductFor_GPA.1", "com.dorderio.pro.monthly.1").apply()
        // The expiration is a minute in the past while the order id is still kept, so the order is
        // checked against the store at session start.
        userPreferences.edit().putLong("prefsKeySubscriptionExpiration", System.currentTimeMillis() - 60_000)
            .putStringSet("prefsKeyOrderIds", setOf("GPA.1")).apply()
        goOnline()

        val activity = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).setup().get()
        // The store (the billing stand-in) reports no purchase: the order is taken as held or cancelled.
        val started = (1..50).firstNotNullOfOrNull {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity ?: null.also { Thread.sleep(100) }
        }
        assertEquals(DowngradeActivity::class.java.name, started?.component?.className)
        // The missing order is recorded as held.
        assertEquals(setOf("GPA.1"), userPreferences.getStringSet("prefsKeyAccountHoldOrderIds", null))
    }

    @Test
    fun aFinishedTemplateAutomationLeavesThePendingListAndOpensItsDesign() {
        runBlocking {
            // The request carries design d1 and workspace 9, and the removal below hands these
            // back through the message.
            TemplateAutomation.addPending(AutomationRequest("req-1", AutomationType.TEMPLATE, designId = "d1", userId = 5, workspaceId = 9))
            // Kept in the user's preferences: read again once the cache is dropped.
            clearCachedRequests()
            // The pending list is read again from the user's preferences after the cache has been
            // dropped.
            assertEquals(listOf("req-1"), getPendingRequests().map { it.id })
            val message = AutomationMessage()
            // It returns true for a known id and fills the message's workspaceId from the stored
            // request.
            assertTrue(TemplateAutomation.removePendingRequest("req-1", message))
            assertEquals(9L, message.workspaceId)
            assertTrue(TemplateAutomation.loadPendingRequests().isEmpty())
        }
        @Suppress("OPT_IN_USAGE")
        val job = GlobalScope.launch(Dispatchers.IO) {
            TemplateAutomation.handleCompleted(appContext, JsonParser.parseString("""{"design_id":"d1"}"""), "req-1", null)
        }
        while (!job.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(appContext as android.app.Application).nextStartedActivity
        assertEquals("com.dorderio.app.RedirectActivity", started.component?.className)
        // The redirect's argument is the design id from the completed JSON.
        assertEquals("d1", started.getStringExtra(RedirectTarget.EXTRA_ARGUMENT))
    }

    @Test
    fun aWorkspaceProgressPushUpdatesItsProgressNotification() {
        // company_id 42 is both the key in progress and the notification id checked below.
        val message = JSONObject().put("id", "77").put("status", "customization_progress").put("company_id", 42)
            .put("progress", 2).put("total", 4).put("signature", "templates")
        var handled = false
        @Suppress("OPT_IN_USAGE")
        val job = GlobalScope.launch(Dispatchers.IO) { handled = checkAutoCreationStatus(message, appContext, true) }
        while (!job.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(handled)
        // Standard content: 2 of 4 weighs 2 of 16, shown as 12 %.
        assertEquals(12, TemplateAutomation.progress[42L])
        // A notification with id 42 must exist after the push has been handled.
        assertTrue(shadowOf(appContext.getSystemService(android.app.NotificationManager::class.java)).getNotification(42) != null)
    }
}
