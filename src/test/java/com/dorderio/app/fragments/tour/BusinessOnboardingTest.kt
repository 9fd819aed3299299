/*
 * Drives the industry step of business onboarding against a signed-in test backend that has an
 * active company. Typed text filters the industry suggestions. A picked suggestion plus Next
 * starts TemplateAutomationActivity for a result, and that activity's automation then creates
 * designs in the company. setUp starts the backend and creates the company before each test, and
 * tearDown signs out and stops it, so each test starts from a new session.
 */
package com.dorderio.app.fragments.tour

import android.widget.AutoCompleteTextView
import com.dorderio.app.Screen
import com.dorderio.app.activeCompanyDesigns
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BusinessOnboardingTest {
    @Before
    fun setUp() = runBlocking { startBackendSignedIn("ind"); createActiveCompany() }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun typingSearchesTheIndustriesAndNextCustomizesThePickedOnesWorkspace() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val industry = Screen.BUSINESS_ONBOARDING_INDUSTRY.create() as BusinessOnboardingSetupIndustry
        activity.showFragment(industry)
        // The test waits for the progress view to be GONE before typing and treats that as the
        // sign that the screen has finished loading.
        awaitUi { industry.view?.findViewById<android.view.View>(R.id.progress)?.visibility == android.view.View.GONE }
        val field = industry.requireView().findViewById<AutoCompleteTextView>(R.id.etIndustry)

        field.setText("re")
        // Filtering finishes after setText returns, so the adapter count is polled. "re" matches
        // three industries, listed below in the order the adapter holds them.
        awaitUi { field.adapter?.count == 3 }
        assertEquals(listOf("Real estate", "Restaurants", "Retail"), (0 until field.adapter.count).map { field.adapter.getItem(it).toString() })

        field.setText("x")
        // Text that matches nothing leaves the field with no adapter at all, not with an empty
        // one.
        awaitUi { field.adapter == null }

        field.setText("real")
        awaitUi { field.adapter?.count == 1 }
        // Selecting row 0 and calling performCompletion makes the one remaining suggestion the
        // field's choice before Next is clicked.
        field.listSelection = 0
        field.performCompletion()
        industry.requireView().findViewById<android.view.View>(R.id.bNext).performClick()
        // Next starts the automation activity for a result, so the intent is taken with
        // nextStartedActivityForResult. Its extras carry the workspace key and the industry's
        // display name.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TemplateAutomationActivity::class.java.name, started.intent.component?.className)
        assertEquals("real-estate", started.intent.getStringExtra("argOnboardingWorkspaceForCustomization"))
        assertEquals("Real estate", started.intent.getStringExtra("argSelectedIndustry"))

        // The workspace's automation makes a design from each of the stand-in's templates (none is of an industry; the premium one needs a plan).
        val automation = Robolectric.buildActivity(TemplateAutomationActivity::class.java, started.intent).setup().get()
        // A non-null automationId is taken as the sign that the automation has run. After that,
        // the company's designs are read back from the backend.
        awaitUi { automation.automationId != null }
        // The template ids are sorted, so the check does not depend on the order the designs come
        // back in.
        assertEquals(listOf(101, 102, 103, 104), activeCompanyDesigns().let { d -> (0 until d.length()).map { d.getJSONObject(it).getInt("template") } }.sorted())
    }
}
