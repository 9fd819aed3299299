package com.dorderio.app.model

/** How a text is set: its font ([fontSettings]) and its size in points. */
class TextSettings(var fontSettings: FontSpec, var size: Float)
