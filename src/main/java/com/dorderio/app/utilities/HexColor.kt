package com.dorderio.app.utilities

import com.dorderio.core.base.toHex

/** [color] (an ARGB int) as "#RRGGBB". */
fun hexColor(color: Int): String = color.toHex()
