package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.dorderio.app.Dorderio
import com.dorderio.app.NotificationServiceExtension
import com.dorderio.core.base.appContext
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        val payload = JSONObject().put("title", title).put("alert", "body of $title")
            .put("custom", JSONObject().put("i", "push-$id").put("a", JSONObject()))
        val notification = OSNotification::class.java.getDeclaredConstructor(JSONObject::class.java)
            .apply { isAccessible = true }.newInstance(payload)
        val controller = Class.forName("com.onesignal.OSNotificationController").getDeclaredConstructor(
            Context::class.java, OSNotification::class.java, JSONObject::class.java,
            Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, java.lang.Long::class.java
        ).apply { isAccessible = true }.newInstance(appContext, notification, payload, false, false, System.currentTimeMillis())
        return controller.javaClass.getMethod("getNotificationReceivedEvent").invoke(controller) as OSNotificationReceivedEvent
    }

    @Test
    fun pushGoesToTheTrayInTheBackgroundAndIntoTheAppInTheForeground() {
        val count = Dorderio.waitingNotificationCount
        NotificationServiceExtension().remoteNotificationReceived(appContext, push(7, "Later"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, Dorderio.badgeCount)
        assertEquals(count, Dorderio.waitingNotificationCount)
        assertNull(ShadowToast.getTextOfLatestToast())

        Robolectric.buildActivity(Activity::class.java).setup()
        NotificationServiceExtension().remoteNotificationReceived(appContext, push(7, "Now"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(count + 1, Dorderio.waitingNotificationCount)
        assertEquals("Now\nbody of Now", ShadowToast.getTextOfLatestToast())
    }
}
