// Stand-in for the Sharp SVG library (com.pixplicity.sharp, not served here): only the members the
// app calls. Parsing and rendering are handed on to AndroidSVG (com.caverock:androidsvg-aar).
package com.pixplicity.sharp

import android.graphics.Color
import android.graphics.RectF
import com.caverock.androidsvg.SVG
import java.io.File

class Sharp private constructor(private val source: () -> SVG) {

    /** Parses and renders the SVG; throws [IllegalArgumentException] when it is no valid SVG. */
    fun getSharpPicture(): SharpPicture {
        val svg = try {
            source()
        } catch (e: Exception) {
            throw IllegalArgumentException("Not a readable SVG", e)
        }
        val picture = svg.renderToPicture()
        return SharpPicture(picture, RectF(0f, 0f, picture.width.toFloat(), picture.height.toFloat()))
    }

    companion object {
        /** Takes null as the library's Java API does; it fails as no SVG when read. */
        @JvmStatic
        fun loadString(svg: String?): Sharp = Sharp { SVG.getFromString(requireNotNull(svg)) }

        @JvmStatic
        fun loadFile(file: File): Sharp = Sharp { file.inputStream().use { SVG.getFromInputStream(it) } }

        /**
         * Parses an SVG colour value ("#rgb", "#rrggbb", "rgb(r, g, b)" or a colour name) into an
         * opaque ARGB int; null when the value is none of these.
         */
        @JvmStatic
        fun parseColor(value: String): Int? {
            val v = value.trim()
            return try {
                when {
                    v.length == 4 && v.startsWith("#") ->
                        Color.parseColor("#" + v.substring(1).map { "$it$it" }.joinToString(""))
                    v.startsWith("rgb(", ignoreCase = true) && v.endsWith(")") -> {
                        val parts = v.substring(4, v.length - 1).split(',').map { it.trim() }
                        if (parts.size != 3) return null
                        val channels = parts.map {
                            if (it.endsWith("%")) (it.dropLast(1).toFloat() * 2.55f).toInt() else it.toInt()
                        }.map { it.coerceIn(0, 255) }
                        Color.rgb(channels[0], channels[1], channels[2])
                    }
                    else -> Color.parseColor(v)
                }
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
