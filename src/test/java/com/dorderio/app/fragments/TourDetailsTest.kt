/*
 * Checks the company step of the brand set-up tour. The step is shown in a bare toolbar host, a
 * company name is typed and the dialog's positive button pressed. The test then waits for the
 * colours step and reads the user's profile back from the backend to find the name under
 * "company_name". Sign-in runs before each test and sign-out after.
 */
package com.dorderio.app.fragments

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors
import com.dorderio.app.fragments.tour.SetupPlaceholdersCompany
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The brand set-up tour's details steps: the typed details go to the user's profile and the tour goes on. */
@RunWith(RobolectricTestRunner::class)
class TourDetailsTest {
    /**
     * An empty ToolbarActivity, only there to host the dialog screens.
     */
    class Host : ToolbarActivity()

    @Before
    fun setUp() = runBlocking { startBackendSignedIn("details") }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun theCompanyStepSavesTheCompanyNameAndShowsTheColoursStep() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // The app theme is applied to the host before the dialog step is shown.
        host.setTheme(R.style.AppTheme)
        val step = DialogScreen.SETUP_PLACEHOLDERS_COMPANY.create() as SetupPlaceholdersCompany
        host.showDialogScreen(step)
        // Typing waits until the step's content view is visible.
        awaitUi { step.view?.findViewById<View>(R.id.llContent)?.visibility == View.VISIBLE }
        step.view!!.findViewById<EditText>(R.id.etCompanyName).setText("Acme Bakery")
        (step.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The profile is read only after the colours step appears, the sign that the company step
        // has moved on.
        awaitUi { host.supportFragmentManager.fragments.any { it is SetupPlaceholdersColors } }
        val details = runBlocking { Dorderio.repository.execute<JSONObject>("business/users/me").data!! }.getJSONArray("details")
        // Turns the details array of {type, content} objects into a type-to-content map; a
        // repeated type keeps its last content.
        val saved = (0 until details.length()).map(details::getJSONObject).associate { it.getString("type") to it.getString("content") }
        assertEquals("Acme Bakery", saved["company_name"])
    }
}
