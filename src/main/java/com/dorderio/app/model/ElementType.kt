package com.dorderio.app.model

/** Kind of an element of a design in the editor; key is its name in the editor's JSON. */
enum class ElementType {
    background, text, textInsideSticker, sticker, image, video, shape, logo, icon, group, qrCode;

    val key: String
        get() = name
}
