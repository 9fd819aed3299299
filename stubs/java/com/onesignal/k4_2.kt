// Stand-in for a shrunk OneSignal helper (com.onesignal.k4_2; the alias table leaves its real name
// unresolved) that the app hands each activity it did not start itself. OneSignal is not started
// here (it would reach its own service), so there is nothing for it to follow.
package com.onesignal

import android.app.Activity

object k4_2 {
    @JvmStatic
    fun a(activity: Activity) = Unit
}
