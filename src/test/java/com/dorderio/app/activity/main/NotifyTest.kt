/*
 * Checks the notifications screen against the backend that setUp starts. In one test, a second
 * account invites the first to a company; opening NotificationsActivity as the invitee must then
 * move that notification from the server's new list to its viewed list. In the other test, a
 * one-page PDF is imported through PdfImportService; tapping the file name in the resulting
 * notification must start the design editor on the created design. Each test saves a session
 * before openNotifications builds the activity. openNotifications returns only once the activity's
 * items list is non-empty, so later lines can index into it.
 */
package com.dorderio.app.activity.main

import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.awaitUi
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendStandIn
import com.dorderio.app.utilities.clearUserSession
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.saveUserSession
import com.dorderio.app.utilities.setActiveCompany
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The notification centre: its new notifications marked seen on the server, and a notification's link opening its design. */
@RunWith(RobolectricTestRunner::class)
class NotifyTest {
    /**
     * The application context, used to initialise PDFBox and to place the PDF file in the app's
     * files directory.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Every test talks to the backend started here. tearDown signs out and stops it, so each
        // test begins without a session.
        startBackendStandIn()
        // Builds and creates PicassoProvider so that Picasso is usable by the screens under test.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
    }

    @After
    fun tearDown() {
        // Runs after each test whether it passed or failed, so the next test's setUp can start the
        // backend again.
        signOutAndStopBackend()
    }

    /**
     * Clears any earlier session, creates a user with this email and the password "secret" through
     * business/users, then saves the returned user as the session. After two calls, only the
     * second user is signed in. The `!!` fails the test at once if the server returns no data.
     */
    private fun signUp(email: String) = runBlocking {
        clearUserSession()
        saveUserSession(Dorderio.repository.execute<JSONObject>("business/users", newJsonObject().put("email", email).put("password", "secret").toRequestBody()).data!!)
    }

    /**
     * Fetches app/notification/ for the signed-in user. The first test reads its "notifications"
     * array (not yet seen) and its "already_viewed" array.
     */
    private fun notificationLists(): JSONObject = runBlocking { Dorderio.repository.sendRequest("app/notification/", null).json!! }

    /**
     * setup() runs the activity through create, start and resume. awaitUi then blocks until items
     * is non-empty, so callers can use single() or index 0 without racing the load.
     */
    private fun openNotifications(): NotificationsActivity =
        Robolectric.buildActivity(NotificationsActivity::class.java).setup().get().also { activity -> awaitUi { activity.items.isNotEmpty() } }

    @Test
    fun openedNotificationsAreMarkedSeenOnTheServer() {
        // System.nanoTime() makes the address unique, so reruns against the same backend never hit
        // an existing account.
        val invitee = "n${System.nanoTime()}@example.com"
        // The invitee's account must exist before the invitation names it.
        signUp(invitee)
        // The second sign-up replaces the session, so this owner is the one who creates the
        // company and sends the invitation.
        signUp("o${System.nanoTime()}@example.com")
        runBlocking {
            val company = Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!
            val details = JSONArray().put(JSONObject().put("type", "email").put("content", invitee))
            // Posting one email detail to the company's memberships invites the invitee, which
            // gives that account the notification awaited below.
            Dorderio.repository.execute<JSONObject>("brand/companies/${company.getLong("id")}/memberships", newJsonObject().put("details", details).toRequestBody())
            // The owner's session is dropped before logging in as the invitee with the same
            // "secret" password used at sign-up.
            clearUserSession()
            saveUserSession(Dorderio.userRepository.login(null, null, null, null, "", invitee, "secret").data!!)
        }

        val activity = openNotifications()
        // single() also asserts there is exactly one notification. The wait ends only when the
        // screen has cleared its new flag and the app-wide waiting count has dropped to 0.
        awaitUi { !activity.items.single().isNew && Dorderio.waitingNotificationCount == 0 }

        // The server agrees: no unseen notifications remain and one sits among the viewed ones.
        assertEquals(0, notificationLists().getJSONArray("notifications").length())
        assertEquals(1, notificationLists().getJSONArray("already_viewed").length())
    }

    /**
     * Robolectric's native graphics mode, so drawing done while the PDF is imported uses real
     * graphics code instead of legacy shadows.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aTappedLinkOfAnImportedPdfNotificationOpensItsDesign() {
        signUp("ann${System.nanoTime()}@example.com")
        val companyId = runBlocking {
            // The company is made active so that the import files its design under it, where
            // design() below looks for it.
            Dorderio.repository.execute<JSONObject>("brand/companies", newJsonObject().put("name", "Acme").toRequestBody()).data!!.also { setActiveCompany(it) }.getLong("id")
        }
        // PDFBox-Android must be initialised with a context before PDDocument is used.
        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "menu.pdf")
        // A document with one blank page saved as menu.pdf. That file name is later searched for
        // in the notification text.
        PDDocument().use { doc -> doc.addPage(PDPage()); doc.save(pdf) }
        // The service is given the file path under "item". create() followed by startCommand(0, 1)
        // runs it as a startService call would.
        val service = Robolectric.buildService(PdfImportService::class.java, Intent(context, PdfImportService::class.java).putExtra("item", pdf.path))
            .create().startCommand(0, 1).get()
        // Returns the company's first design, or null while the import has not created one yet.
        fun design() = runBlocking { Dorderio.repository.execute<JSONArray>("brand/companies/$companyId/designs").data?.optJSONObject(0) }
        // Waits until the design has one page, matching the PDF's single page.
        awaitUi { design()?.optJSONArray("pages")?.length() == 1 }
        // Ends the service once its work has been observed, so it does not carry into the next
        // test.
        service.onDestroy()

        val activity = openNotifications()
        val list = activity.recyclerView.apply {
            // The list has no real window here, so it is measured and laid out by hand at
            // 1080×1920. Without this, findViewHolderForAdapterPosition(0) returns null.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        val text = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvNotification)
        // The position of the file name in the styled text. The span lookup covers its first
        // character, which finds the ClickableSpan laid over the name.
        val name = (text.text as Spanned).indexOf("menu.pdf")
        (text.text as Spanned).getSpans(name, name + 1, ClickableSpan::class.java).first().onClick(text)

        // Robolectric records the started intent instead of launching it; nextStartedActivity
        // takes it off the queue.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, opened.component!!.className)
        // The editor must receive the design's id, as a string, under argProjectId.
        assertEquals(design()!!.get("id").toString(), opened.getStringExtra("argProjectId"))
    }
}
