/*
 * A single test opens AvailableCreditActivity for a template that needs 2 credits, as a new
 * account with no credit. It clicks Use and, once the loading view is gone, expects
 * CreditPacksActivity to be started and creditUsed to be false. The test itself creates
 * PicassoProvider and starts the backend, and only tearDown is shared.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.waitFor
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A premium template's credit screen: Use asks the server for the credit, and a new account's is too little. */
@RunWith(RobolectricTestRunner::class)
class AvailableCreditTest {
    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun usingCreditWithoutAnyOpensTheCreditPacks() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        runBlocking { startBackendSignedIn("credit") }
        val intent = Intent(RuntimeEnvironment.getApplication(), AvailableCreditActivity::class.java)
            .putExtra("argRequiredCredit", 2).putExtra("argTemplate", """{"id":7}""").putExtra("index", 3)
        val screen = Robolectric.buildActivity(AvailableCreditActivity::class.java, intent).setup().get()
        // A new account starts with no credit, which is shown before anything is clicked.
        assertEquals("You have 0 credits.", screen.findViewById<TextView>(R.id.creditText).text.toString())

        screen.findViewById<View>(R.id.useCreditButton).performClick()
        // The loading view is hidden once the request made by Use has been answered, and only then
        // is the started activity read.
        waitFor { screen.findViewById<View>(R.id.loadingView).visibility == View.GONE }
        assertEquals(CreditPacksActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertFalse(screen.creditUsed)
    }
}
