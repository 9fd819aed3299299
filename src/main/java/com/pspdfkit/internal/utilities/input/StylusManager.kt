/*
 * Reports whether any current input device's name contains "pen", ignoring case, by querying the
 * system input manager through the application context on every call, with no cached state.
 */
package com.pspdfkit.internal.utilities.input

import android.content.Context
import android.hardware.input.InputManager
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import java.util.Locale

internal object StylusManager {

    /**
     * Checks for connected stylus.
     */
    @JvmStatic
    fun isStylusConnected(): Boolean {
        val inputManager = ApplicationContextProvider.applicationContext
            .getSystemService(Context.INPUT_SERVICE) as InputManager
        val devices = inputManager.inputDeviceIds

        for (deviceId in devices) {
            val device = inputManager.getInputDevice(deviceId)
            if (device != null) {

                val name = device.name
                if (name != null) {
                    // Locale.ROOT keeps lowercasing independent of the user's locale, so "PEN"
                    // matches; any name merely containing the substring, such as "Pencil", also
                    // counts.
                    if (name.toLowerCase(Locale.ROOT).contains("pen")) {
                        return true
                    }
                }
            }
        }

        return false
    }
}
