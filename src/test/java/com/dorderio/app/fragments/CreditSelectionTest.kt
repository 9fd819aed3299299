/*
 * Checks that tapping the single premium template for FLYER on a new account starts
 * CreditOfferActivity with the reason "Pick premium template" and creates no design on the
 * backend.
 */
package com.dorderio.app.fragments

import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activeCompanyDesigns
import com.dorderio.app.activity.CreditOfferActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.createActiveCompany
import com.dorderio.app.fragments.template.Templates
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A premium template the user doesn't own asks for credit (the credit offer, as a new account has none) and makes no design. */
@RunWith(RobolectricTestRunner::class)
class CreditSelectionTest {
    @Before
    fun setUp() = runBlocking { Robolectric.buildContentProvider(PicassoProvider::class.java).create(); startBackendSignedIn("credsel"); createActiveCompany() }

    @After
    fun tearDown() = signOutAndStopBackend()

    @Test
    fun anUnownedPremiumTemplateAsksForCredit() {
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        val format = runBlocking { Dorderio.formatsRepository.fetchFormats() }.let { Dorderio.formatsRepository.getFormats().first { it.key == "FLYER" } }
        val templates = (Screen.TEMPLATES.create() as Templates).withArgs("argLayoutFormat" to format.toJson())
        activity.showFragment(templates)
        // The FLYER format lists exactly one template here.
        awaitUi { templates.view != null && templates.recyclerView.childCount == 1 }
        assertEquals("Event flyer", templates.recyclerView.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString())

        templates.recyclerView.getChildAt(0).performClick()
        // Peeks so the started Intent stays queued for the next line.
        awaitUi { shadowOf(activity).peekNextStartedActivity() != null }

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CreditOfferActivity::class.java.name, started.component!!.className)
        assertEquals("Pick premium template", started.getStringExtra("argReason"))
        // The company's design list is still empty after the refusal.
        assertEquals(0, activeCompanyDesigns().length())
    }
}
