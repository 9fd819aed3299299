package com.dorderio.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bekawestberg.loopinglayout.library.LoopingLayoutManager
import com.pixplicity.sharp.Sharp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Stand-ins that do real work: Sharp (SVG over AndroidSVG) and the looping list layout. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @Test
    fun loopingListWrapsAroundBothWays() {
        val context = RuntimeEnvironment.getApplication()
        val list = RecyclerView(context)
        val layoutManager = LoopingLayoutManager(context, RecyclerView.HORIZONTAL)
        list.layoutManager = layoutManager
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 5
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(40, 40) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 40)
        fun firstVisible() = layoutManager.getPosition(layoutManager.getChildAt(0)!!)

        // 5 items of 40 px: 250 px on is item 6, that is item 1 of the second round.
        list.scrollBy(250, 0)
        assertEquals(1, firstVisible())
        // Back before the start: 90 px behind item 0 is item 2 from the end.
        list.scrollBy(-250 - 90, 0)
        assertEquals(2, firstVisible())
    }
}
