/*
 * Robolectric tests drive AccountSetupActivity's dialog steps by pressing their buttons, then read
 * the signed-in user's record back from the server to check what the steps saved. Each test builds
 * the activity with the argSkipWelcome extra set to true. The generic step helper waits for each
 * step's dialog, and the buttons are clicked in the order the flow shows them. setUp calls
 * startBackendSignedIn with "setup" and then goOnline before any activity exists, and tearDown
 * calls signOutAndStopBackend after each test.
 */
package com.dorderio.app.activity

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dorderio.app.DialogScreen
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.tour.SetupAppTheme
import com.dorderio.app.fragments.tour.SetupBusiness
import com.dorderio.app.fragments.tour.SetupEmailValidation
import com.dorderio.app.fragments.tour.SetupFormats
import com.dorderio.app.fragments.tour.SetupUserType
import com.dorderio.app.goOnline
import com.dorderio.app.signOutAndStopBackend
import com.dorderio.app.startBackendSignedIn
import com.dorderio.app.waitFor
import com.dorderio.core.util.newIntentForClass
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
import org.robolectric.RuntimeEnvironment

/** The account set-up's steps: user type, formats, theme and email validation. */
@RunWith(RobolectricTestRunner::class)
class AccountSetupTest {
    @Before
    fun setUp() = runBlocking {
        startBackendSignedIn("setup")
        goOnline()
    }

    @After
    fun tearDown() = signOutAndStopBackend()

    /**
     * Returns the AlertDialog of the last fragment once that fragment is a T whose dialog is
     * showing. The wait matters because a step's dialog only appears after the previous button
     * click has been handled, so asking for the steps out of order keeps waiting on a condition
     * that never holds.
     */
    private inline fun <reified T : DialogFragment> AccountSetupActivity.step(): AlertDialog {
        waitFor { (supportFragmentManager.fragments.lastOrNull() as? T)?.dialog?.isShowing == true }
        return (supportFragmentManager.fragments.last() as T).dialog as AlertDialog
    }

    @Test
    fun aNewUserGoesThroughTheStepsAndTheChosenFormatsAreSaved() {
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(AccountSetupActivity::class.java, "argSkipWelcome" to true)
        val activity = Robolectric.buildActivity(AccountSetupActivity::class.java, intent).setup().get()

        // The positive button takes the user type step without changing anything, and the
        // assertion below expects "personal" to be saved for dorderio_general_use.
        activity.step<SetupUserType>().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val formats = activity.step<SetupFormats>()
        val list = formats.findViewById<LinearLayout>(R.id.container)!!
        // The format checkboxes are added to the container after the dialog shows, so the first
        // one is clicked only once at least one child exists.
        waitFor { list.childCount > 0 }
        (list.getChildAt(0) as CheckBox).performClick()
        formats.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        activity.step<SetupAppTheme>().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Negative on the email validation step ends the flow, and waiting for isFinishing makes
        // sure the saves are done before the server is read.
        activity.step<SetupEmailValidation>().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { activity.isFinishing }

        // The user's "details" array holds objects with a type and a content; associate maps each
        // type to its content as a string, and if a type came twice the later entry would win.
        val details = runBlocking { Dorderio.repository.execute<JSONObject>("business/users/me").data!! }.getJSONArray("details")
        val saved = (0 until details.length()).map(details::getJSONObject).associate { it.getString("type") to it.get("content").toString() }
        assertEquals("personal", saved["dorderio_general_use"])
        // The expected value is a JSON array string holding just the id of the first category that
        // is not hidden, matching the single checkbox clicked above.
        assertEquals("[\"${Dorderio.formatsRepository.categories().first { !it.hidden }.id}\"]", saved["dorderio_formats"])
    }

    @Test
    fun theBusinessStepSavesTheCheckedCategoryAndGoesOnToTheFormats() {
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(AccountSetupActivity::class.java, "argSkipWelcome" to true)
        val activity = Robolectric.buildActivity(AccountSetupActivity::class.java, intent).setup().get()
        // Opens the business step directly, without going through the user type step first.
        activity.showDialogScreen(DialogScreen.SETUP_BUSINESS)

        val business = activity.step<SetupBusiness>()
        // Checking row 0 and pressing positive is expected to save "food-drink" as
        // business_category, and waiting for the formats step shows the flow moved on before the
        // server is read.
        business.listView.setItemChecked(0, true)
        business.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.step<SetupFormats>()

        val details = runBlocking { Dorderio.repository.execute<JSONObject>("business/users/me").data!! }.getJSONArray("details")
        val saved = (0 until details.length()).map(details::getJSONObject).associate { it.getString("type") to it.get("content").toString() }
        assertEquals("food-drink", saved["business_category"])
    }
}
