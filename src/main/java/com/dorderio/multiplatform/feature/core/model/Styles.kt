package com.dorderio.multiplatform.feature.core.model

import dorderio.multiplatform.generated.resources.CommonMainString0
import org.jetbrains.compose.resources.StringResource

/** A style the generator is asked for: [id] goes to the backend, [title] is shown. */
data class ArtStyle(val id: String, val title: StringResource)

/** An image size offered: [id] is its ratio ("1:1"), [size] the "WxH" the backend draws. */
data class AspectRatio(val id: String, val width: Int, val height: Int) {
    val size: String get() = "${width}x$height"
}

object AspectRatios {
    val items = listOf(
        AspectRatio("1:1", 1024, 1024),
        AspectRatio("4:5", 1024, 1280),
        AspectRatio("9:16", 720, 1280),
        AspectRatio("16:9", 1280, 720)
    )
}

/** The image screen's styles. */
object StylePresets {
    val items = listOf(
        ArtStyle("photorealistic", CommonMainString0.photorealistic),
        ArtStyle("illustration", CommonMainString0.illustration),
        ArtStyle("anime", CommonMainString0.anime),
        ArtStyle("cartoon", CommonMainString0.cartoon),
        ArtStyle("pop_art", CommonMainString0.pop_art),
        ArtStyle("street_art", CommonMainString0.street_art),
        ArtStyle("splatter_paint", CommonMainString0.splatter_paint),
        ArtStyle("neon", CommonMainString0.neon),
        ArtStyle("vintage", CommonMainString0.vintage),
        ArtStyle("three_dimensional", CommonMainString0.three_dimensional),
        ArtStyle("surprise_me", CommonMainString0.surprise_me)
    )
}

/** The logo screen's styles. */
object StyleOptions {
    val options = listOf(
        ArtStyle("modern", CommonMainString0.modern),
        ArtStyle("minimal_line_art", CommonMainString0.minimal_line_art),
        ArtStyle("corporate", CommonMainString0.corporate),
        ArtStyle("elegant", CommonMainString0.elegant),
        ArtStyle("bold", CommonMainString0.bold),
        ArtStyle("decorative", CommonMainString0.decorative),
        ArtStyle("vintage", CommonMainString0.vintage)
    )
}
