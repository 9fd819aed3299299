package com.dorderio.app.fragments

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.waitFor
import com.dorderio.app.widget.FilePicker
import com.dorderio.pdf.R
import com.squareup.picasso.PicassoProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConvertTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The tools' Convert files opens the Convert screen; a PDF and an image picked there become one PDF in the user's PDFs. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun pickedFilesBecomeOnePdfInThePdfs() {
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle()).get()
        val tools = HomeTools()
        activity.showFragment(tools)
        shadowOf(Looper.getMainLooper()).idle()
        tools.requireView().findViewById<View>(R.id.cvConvertFiles).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val convert = activity.supportFragmentManager.findFragmentById(R.id.container) as ConvertFiles
        convert.requireView().findViewById<View>(R.id.bSelectFiles).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is FilePicker })

        PDFBoxResourceLoader.init(context)
        val pdf = File(context.filesDir, "letter.pdf")
        PDDocument().use { doc -> repeat(2) { doc.addPage(PDPage(PDRectangle(200f, 100f))) }; doc.save(pdf) }
        val image = File(context.filesDir, "photo.png")
        image.outputStream().use { Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker hands the picked files back to the screen that asked for them
        Event("cmdFilesSelected", callerId = convert.hashCode(), data = listOf(Uri.fromFile(pdf), Uri.fromFile(image))).post()

        fun pdfs() = JSONArray(getUserPreferences().getString("prefsKeyPdfUrls", "[]"))
        waitFor { pdfs().length() == 1 }
        val pages = PDDocument.load(File(pdfs().getString(0))).use { doc -> doc.pages.map { it.mediaBox.width to it.mediaBox.height } }
        assertEquals(listOf(200f to 100f, 200f to 100f, 300f to 150f), pages)
    }
}
