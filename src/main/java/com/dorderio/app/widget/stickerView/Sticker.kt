package com.dorderio.app.widget.stickerView

import android.graphics.Canvas

/** Something placed on a design as a sticker, that draws itself onto a canvas from its top-left corner. */
abstract class Sticker {
    abstract fun draw(canvas: Canvas)
}
