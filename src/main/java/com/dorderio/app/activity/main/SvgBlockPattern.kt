/*
 * Builds a regex that finds SVG element tags with a colour attribute such as fill or stroke,
 * skipping values that start with 'none or 'url.
 */
package com.dorderio.app.activity.main

import java.util.regex.Pattern

object SvgBlockPattern : () -> Pattern {
    override fun invoke() = Pattern.compile(
        "<(g|path|fe|circle|ellipse|line|pattern|polygon|polyline|rect|stop|text|textPath|tspan|feFlood|feDropShadow|feDiffuseLighting|feSpecularLighting)" +
        "[^>]*? (fill|color|stop-color|flood-color|lighting-color|stroke)=(?!'none|'url)[^>]+?>"
    )
}
