/*
 * Inflates each layout file in the source layout folder under the app theme inside a Robolectric
 * activity, collecting every failure with its cause so one run lists all broken layouts.
 */
package com.dorderio.pdf

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Every layout the app ships opens under the app's theme: each view class, style and resource it names exists. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutInflates() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        // Names come from files relative to the working directory; run from elsewhere, list()
        // returns null and !! throws.
        val names = File("src/main/res/layout").list()!!.map { it.substringBefore('.') }
        val failed = names.mapNotNull { name ->
            val id = R.layout::class.java.getField(name).getInt(null)
            // A throwaway parent with attachToRoot false gives the root its layout params without
            // attaching it.
            runCatching { LayoutInflater.from(activity).inflate(id, FrameLayout(activity), false) }
                .exceptionOrNull()?.let { "$name: ${it.cause ?: it}" }
        }
        assertTrue(failed.joinToString("\n"), failed.isEmpty())
    }
}
