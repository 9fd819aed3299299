package com.dorderio.app

import com.dorderio.app.utilities.setGuestMode
import com.dorderio.core.base.appContext
import com.dorderio.pdf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer's entries as the PDF app lists them. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    @After
    fun tearDown() = setGuestMode(false)

    @Test
    fun thePdfAppOpensOnItsPdfs() {
        assertEquals(DrawerItem.PDFS, DrawerItem.defaultItem())
        assertEquals(DrawerItem.PDFS, DrawerItem.designsItem())
    }

    @Test
    fun anItemCarriesItsMenuIdLabelAndIndex() {
        val item = DrawerItem.IMPORT_PDF
        assertEquals(R.id.import_pdf, item.getMenuItemId())
        assertEquals(appContext.getString(R.string.plus_pdf), item.getLabel())
        assertEquals(1, item.toIntent().getIntExtra("extra_drawer_item", -1))
        assertTrue(item.isRoot())
        assertFalse(DrawerItem.SETTINGS.isRoot())
    }

    @Test
    fun notificationsAreHiddenFromAGuest() {
        assertTrue(DrawerItem.NOTIFICATIONS.isVisible())
        setGuestMode(true)
        assertFalse(DrawerItem.NOTIFICATIONS.isVisible())
    }
}
