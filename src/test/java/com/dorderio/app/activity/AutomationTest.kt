package com.dorderio.app.activity

import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.goOnline
import com.dorderio.app.model.Event
import com.dorderio.app.model.MlsResult
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.backend.BackendStandIn
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AutomationTest {
    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("auto")
        createActiveCompany()
    }

    @After
    fun tearDown() {
        signOutAndStopBackend()
    }

    @Test
    fun aTemplatesPlaceholdersFilledAndSubmittedBecomeAPendingAutomationOfTheFilledDesign() {
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(TemplateAutomationActivity::class.java, "argCampaignId" to "102")
        val activity = Robolectric.buildActivity(TemplateAutomationActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.llPlaceholders)
        // The lambda re-reads the children on each call, because the fields are added
        // asynchronously; children that are not EditTexts are skipped.
        val fields = { (0 until list.childCount).mapNotNull { list.getChildAt(it) as? EditText } }
        awaitUi { fields().size == 2 }
        // Campaign 102's template gives two placeholders, with these hints in this order.
        assertEquals(listOf("Headline", "Contact email"), fields().map { it.hint.toString() })
        // Filled from the user's profile.
        assertTrue(fields()[1].text.toString().startsWith("auto"))

        // Only the headline is typed, while the contact email keeps the value taken from the
        // profile.
        fields()[0].setText("Grand opening")
        activity.findViewById<android.view.View>(R.id.bSubmit).performClick()
        // The socket may tell at once that it is done, which ends the pending state and the snackbar:
        // both are caught while they last.
        var pending = emptyList<String>()
        var snackbar = false
        // Each pass remembers whether the snackbar has been seen and loads the pending ids once,
        // as soon as automationId is set. This way both are kept even if the socket ends the
        // pending state between passes.
        awaitUi {
            snackbar = snackbar || activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString() == "Creating new content"
            if (activity.automationId != null && pending.isEmpty()) pending = runBlocking { TemplateAutomation.loadPendingRequests().map { it.id } }
            snackbar && pending.isNotEmpty()
        }

        val id = activity.automationId!!
        // Exactly one pending request is expected, the one just submitted.
        assertEquals(listOf(id), pending)
        runBlocking {
            val companyId = getActiveCompanyIdBase()
            val automation = Dorderio.repository.execute<JSONObject>("brand/companies/$companyId/automations/$id").data!!
            val design = Dorderio.repository.execute<JSONObject>("brand/companies/$companyId/designs/${automation.getString("design_id")}").data!!
            // The typed text must appear as element text between tags in the first page's content.
            assertTrue(design.getJSONArray("pages").getJSONObject(0).getString("content").contains(">Grand opening<"))
        }
    }

    @Test
    fun aPickedMlsListingFillsThePlaceholderNamingItsField() {
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(TemplateAutomationActivity::class.java, "argCampaignId" to "102")
        val activity = Robolectric.buildActivity(TemplateAutomationActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.llPlaceholders)
        val fields = { (0 until list.childCount).mapNotNull { list.getChildAt(it) as? EditText } }
        awaitUi { fields().size == 2 }
        // "Contact email" names no field of the listing: the text typed into it stays.
        fields()[1].setText("me@example.com")
        // The event carries a listing with mls_number M1 and an address, and the wait lasts until
        // some field shows that address.
        Event("cmdMlsResultSelected", payload = MlsResult(JSONObject().put("mls_number", "M1").put("address", "1 Main St"))).send()
        awaitUi { (0 until list.childCount).any { (list.getChildAt(it) as? EditText)?.text?.toString() == "1 Main St" } }
        // currentMlsCode takes the listing's mls_number, while the field that matched nothing
        // keeps the typed email.
        assertEquals("M1" to "me@example.com", activity.currentMlsCode to fields()[1].text.toString())
    }

    @Test
    fun aSubmittedAutomationLeavesThePendingListAndOpensItsDesignOnceTheServerSaysItIsDone() {
        // The app's socket goes to this test's stand-in.
        PendingDesignWsPinger.renewSocketBuilder()
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(TemplateAutomationActivity::class.java, "argCampaignId" to "102")
        val activity = Robolectric.buildActivity(TemplateAutomationActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.llPlaceholders)
        awaitUi { list.childCount > 0 }
        activity.findViewById<android.view.View>(R.id.bSubmit).performClick()
        awaitUi { activity.automationId != null }
        // Started activities are read from the application's shadow rather than the activity's.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // started keeps the first RedirectActivity intent, since nextStartedActivity hands out
        // each intent only once and other starts are skipped.
        var started: Intent? = null
        // The stand-in's socket says "done": the request is no longer pending and its design opens.
        awaitUi { (started ?: app.nextStartedActivity?.takeIf { it.component?.className == "com.dorderio.app.RedirectActivity" }.also { started = it }) != null }
        val design = runBlocking {
            assertTrue(TemplateAutomation.loadPendingRequests().isEmpty())
            Dorderio.repository.execute<JSONObject>("brand/companies/${getActiveCompanyIdBase()}/automations/${activity.automationId}").data!!.getString("design_id")
        }
        // The redirect's EXTRA_ARGUMENT is expected to equal the automation's design_id.
        assertEquals(design, started!!.getStringExtra(RedirectTarget.EXTRA_ARGUMENT))
    }

    @Test
    fun aSubmitTheServerNeverGotOffersARetryThatSendsTheSameFieldsAgain() {
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(TemplateAutomationActivity::class.java, "argCampaignId" to "102")
        val activity = Robolectric.buildActivity(TemplateAutomationActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.llPlaceholders)
        awaitUi { list.childCount > 0 }
        (0 until list.childCount).firstNotNullOf { list.getChildAt(it) as? EditText }.setText("Second try")
        val port = java.net.URI(System.getProperty(AppEnvironment.SERVER_PROPERTY)).port
        BackendStandIn.stop()
        activity.findViewById<android.view.View>(R.id.bSubmit).performClick()
        awaitUi { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's title is the check-your-connection message, and nothing is pending because
        // the server never received the submit.
        assertEquals(activity.getString(R.string.please_check_your_internet_connection_and_try_again), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text.toString())
        runBlocking { assertTrue(TemplateAutomation.loadPendingRequests().isEmpty()) }

        BackendStandIn.start(port)
        PendingDesignWsPinger.renewSocketBuilder()
        goOnline()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUi { activity.automationId != null }
        runBlocking {
            val companyId = getActiveCompanyIdBase()
            val automation = Dorderio.repository.execute<JSONObject>("brand/companies/$companyId/automations/${activity.automationId}").data!!
            val design = Dorderio.repository.execute<JSONObject>("brand/companies/$companyId/designs/${automation.getString("design_id")}").data!!
            // The design holds the text typed before the failed submit, which shows the retry sent
            // the same fields.
            assertTrue(design.getJSONArray("pages").getJSONObject(0).getString("content").contains(">Second try<"))
        }
        // The stand-in's socket says it is done.
        awaitUi { runBlocking { TemplateAutomation.loadPendingRequests().isEmpty() } }
    }

}
