/*
 * Builds a regex that finds stylesheet rules, an element name followed by a braced block, that set
 * a colour property to something other than none or url.
 */
package com.dorderio.app.activity.main

import java.util.regex.Pattern

object SvgStylePattern : () -> Pattern {
    override fun invoke() = Pattern.compile(
        "(g|path|fe|circle|ellipse|line|pattern|polygon|polyline|rect|stop|text|textPath|tspan|feFlood|feDropShadow|feDiffuseLighting|feSpecularLighting)" +
        " *?\\{[^}]*?(fill|color|stop-color|flood-color|lighting-color|stroke):(?!none|url)[^}]+?\\}"
    )
}
