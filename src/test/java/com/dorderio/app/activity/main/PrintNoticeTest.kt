/*
 * Opens OrderPrintActivity with a design given inline as JSON, with no backend, and checks that
 * the not-supported notice comes up. It checks that the notice's positive button reads Auto fix
 * and its negative button reads Close, and that Close finishes the order.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A page the printer can't take (sized in pixels) shows the not-supported notice, which offers the auto fix. */
@RunWith(RobolectricTestRunner::class)
class PrintNoticeTest {
    @Test
    fun aPageSizedInPixelsShowsTheNotSupportedNotice() {
        // A two-page design whose second page has unit "px", the case that brings up the notice.
        val design = """{"id":7,"title":"Poster","pages":[{"id":1,"unit":"mm","width":210,"height":297},{"id":2,"unit":"px","width":1080,"height":1080}]}"""
        val intent = RuntimeEnvironment.getApplication().newIntentForClass(OrderPrintActivity::class.java, "argProject" to design)
        val order = Robolectric.buildActivity(OrderPrintActivity::class.java, intent).setup().get()
        val notice = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(notice.isShowing)
        // Button labels are compared with the app's string resources, so the test does not depend
        // on the language.
        assertEquals(order.getString(R.string.auto_fix), notice.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals(order.getString(R.string.close), notice.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        // Closing it without the fix closes the order.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Lets work posted by the click run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(order.isFinishing)
    }
}
