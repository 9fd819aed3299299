/*
 * Starts a local HTTP server on a free port. It answers paths ending in .svg with an SVG and every
 * other path with 403 and no body. The test then asks applyLogoImage to show a company's logo in
 * an ImageView. It waits until the view holds a SharpDrawable and expects the cache file named
 * after the company id to hold the exact SVG text. The server is stopped in finally, even when an
 * assertion fails.
 */
package com.dorderio.app.utilities

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.awaitUi
import com.dorderio.app.model.Company
import com.pixplicity.sharp.SharpDrawable
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A workspace's SVG logo, whose PNG rendition the server refuses, is fetched, drawn into the view and kept. */
@RunWith(RobolectricTestRunner::class)
class CompanyLogoTest {
    private val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="40" height="20"><rect width="40" height="20" fill="#c0392b"/></svg>"""

    @Test
    fun anSvgLogoIsDrawnAndKept() {
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = if (ex.requestURI.path.endsWith(".svg")) svg.toByteArray() else ByteArray(0)
                // A length of -1 sends headers only, and ex.close then ends the 403 exchange.
                ex.sendResponseHeaders(if (body.isEmpty()) 403 else 200, if (body.isEmpty()) -1 else body.size.toLong())
                if (body.isNotEmpty()) ex.responseBody.use { it.write(body) } else ex.close()
            }
            start()
        }
        try {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val view = ImageView(activity).also(activity::setContentView)
            // The logo URL points at the .svg path. Any other form of the logo that is requested
            // gets the 403.
            val company = Company(JSONObject().put("id", 7).put("name", "Acme").put("logo", "http://127.0.0.1:${server.address.port}/logo.svg"))
            view.applyLogoImage(false, android.R.drawable.ic_menu_gallery, company, 40, null)
            awaitUi { view.drawable is SharpDrawable }
            // The cache file name is built from the company id 7 and the svg extension.
            assertEquals(svg, File(activity.cacheDir, "company_logo_7.svg").readText())
        } finally {
            server.stop(0)
        }
    }
}
