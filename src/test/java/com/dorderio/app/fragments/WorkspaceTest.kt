/*
 * Tests the update-workspace screen for a signed-in user whose active company is named "Old name".
 * One test types a name, waits for the derived domain and an enabled submit button, then submits.
 * It then reads the company back from the backend and closes the business-unlocked notice, which
 * finishes the activity. The other test checks the errors for a taken domain, an empty name and a
 * domain that is too short.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.tour.BusinessUnlocked
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.activeCompanyIdInt
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.textInputLayout
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkspaceTest {
    @Before
    fun setUp() = runBlocking {
        // Sign-in comes first, because the company is created for the signed-in user.
        startBackendSignedIn("wes")
        createActiveCompany("Old name")
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Shows a fresh update-workspace screen in a new container activity and waits for its view.
     */
    private fun show(): Pair<ContainerActivity, UpdateWorkspace> {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val screen = Screen.UPDATE_WORKSPACE.create() as UpdateWorkspace
        activity.showFragment(screen)
        awaitUi { screen.view != null }
        return activity to screen
    }

    /**
     * Fetches the active company on each call, so every call reads the backend's current state.
     */
    private fun companyOnStandIn(): JSONObject = runBlocking {
        Dorderio.repository.execute<JSONObject>("brand/companies/$activeCompanyIdInt").data!!
    }

    @Test
    fun theWorkspaceGetsItsNameAndDomainOnTheStandIn() {
        val (activity, screen) = show()
        val view = screen.requireView()
        view.findViewById<EditText>(R.id.etWorkspaceName).setText("Blue Fox")
        // The domain is derived from the name: "Blue Fox" becomes "blue-fox".
        awaitUi { view.findViewById<EditText>(R.id.etWorkspaceUrl).text.toString() == "blue-fox" }
        awaitUi { view.findViewById<View>(R.id.bSubmit).isEnabled }
        view.findViewById<View>(R.id.bSubmit).performClick()
        // A successful submit sets RESULT_OK on the activity.
        awaitUi { shadowOf(activity).resultCode == Activity.RESULT_OK }
        assertEquals("Blue Fox", companyOnStandIn().getString("name"))
        assertEquals("blue-fox", companyOnStandIn().getString("domain"))

        // The business unlocked notice follows; closing it finishes the set-up screen
        fun notice() = activity.supportFragmentManager.fragments.filterIsInstance<BusinessUnlocked>().singleOrNull()?.dialog as? AlertDialog
        // notice() looks the dialog up on each poll, since the fragment appears only after the
        // submit.
        awaitUi { notice()?.isShowing == true }
        notice()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { activity.isFinishing }
    }

    @Test
    fun aTakenDomainAndAnEmptyNameGetTheScreensErrors() {
        // The existing company's domain, so typing it trips the taken check.
        val domain = companyOnStandIn().getString("domain")
        val (_, screen) = show()
        val view = screen.requireView()
        val url = view.findViewById<EditText>(R.id.etWorkspaceUrl)
        url.setText(domain)
        awaitUi { url.textInputLayout?.error?.toString() == screen.getString(R.string.this_domain_is_taken_or_reserved) }
        // Submit stays disabled while the domain has an error.
        assertFalse(view.findViewById<View>(R.id.bSubmit).isEnabled)

        // "ab" enables submit; its length is checked only on submit, where 2 is under the minimum
        // of 3 named in the error below.
        url.setText("ab")
        awaitUi { view.findViewById<View>(R.id.bSubmit).isEnabled }
        view.findViewById<View>(R.id.bSubmit).performClick()
        // The name was never typed, so it is empty and gets its own error.
        assertEquals(screen.getString(R.string.please_enter_a_name), view.findViewById<EditText>(R.id.etWorkspaceName).textInputLayout?.error?.toString())
        assertEquals(screen.getString(R.string.at_least_d_characters, 3), url.textInputLayout?.error?.toString())
    }
}
