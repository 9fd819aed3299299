/*
 * Builds a regex that finds SVG element tags whose single-quoted style attribute sets a colour
 * property such as fill or stroke, but not to none or url.
 */
package com.dorderio.app.activity.main

import java.util.regex.Pattern

object SvgEmbeddedStylePattern : () -> Pattern {
    override fun invoke() = Pattern.compile(
        "<(g|path|fe|circle|ellipse|line|pattern|polygon|polyline|rect|stop|text|textPath|tspan|feFlood|feDropShadow|feDiffuseLighting|feSpecularLighting)" +
        "[^>]*? style=' *?\\{?[^}']*?(fill|color|stop-color|flood-color|lighting-color|stroke):(?!none|url)[^}']+?\\}?'"
    )
}
