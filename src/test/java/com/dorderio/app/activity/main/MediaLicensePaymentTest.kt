/*
 * Opens MediaLicensePaymentActivity with one MediaItem passed as JSON in the "item" extra and
 * checks its starting state. The pay button shows the price, the item is the only licenseable, and
 * nothing is paid or closing.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.dorderio.app.model.MediaItem
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The licence payment screen opens on its item, priced and unpaid. */
@RunWith(RobolectricTestRunner::class)
class MediaLicensePaymentTest {
    @Test
    fun opensWithTheItemToPayFor() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val item = MediaItem().apply { licenseId = "L1"; label = "Beach"; price = 2.5 }
        val intent = Intent(RuntimeEnvironment.getApplication(), MediaLicensePaymentActivity::class.java).putExtra("item", item.toJson())
        val activity = Robolectric.buildActivity(MediaLicensePaymentActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A price of 2.5 shows with a dollar sign and two decimals.
        assertEquals("Pay $2.50", activity.findViewById<Button>(R.id.btnPay).text.toString())
        assertEquals(listOf("L1"), activity.licenseables.map { it.licenseId })
        // One assertFalse covers both conditions, so either a paid item or a finishing activity
        // fails it.
        assertFalse(activity.licenseables[0].paid || activity.isFinishing)
    }
}
