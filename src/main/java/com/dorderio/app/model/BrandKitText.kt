package com.dorderio.app.model

/** A text of the brand kit: its [label] and [text], set as [textSettings] say. */
class BrandKitText(val id: String, val label: String?, val text: String?, val textSettings: TextSettings)
