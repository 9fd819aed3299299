package com.dorderio.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.pixplicity.sharp.Sharp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Sharp stand-in hands SVG parsing and rendering on to AndroidSVG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class StubsTest {
    @Test
    fun svgRendersToItsSizeAndColours() {
        val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="40" height="20">
            <rect x="0" y="0" width="20" height="20" fill="#f00"/>
            <rect x="20" y="0" width="20" height="20" fill="rgb(0,0,255)"/></svg>"""
        val picture = Sharp.loadString(svg).getSharpPicture()
        assertEquals(40f, picture.bounds.width())
        assertEquals(20f, picture.bounds.height())

        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        picture.drawable.apply { setBounds(0, 0, 40, 20) }.draw(Canvas(bitmap))
        assertEquals(Color.RED, bitmap.getPixel(5, 10))
        assertEquals(Color.BLUE, bitmap.getPixel(35, 10))
    }

    @Test(expected = IllegalArgumentException::class)
    fun textThatIsNoSvgFailsToRender() {
        Sharp.loadString("not an svg").getSharpPicture()
    }

    @Test
    fun svgColourValuesParse() {
        assertEquals(Color.RED, Sharp.parseColor("#f00"))
        assertEquals(Color.rgb(0, 128, 0), Sharp.parseColor("rgb(0, 128, 0)"))
        assertEquals(Color.BLUE, Sharp.parseColor("blue"))
        assertNull(Sharp.parseColor("url(#gradient)"))
    }
}
