package com.dorderio.app.model

/**
 * A kind of detail a brand kit or a member's profile holds, sent as {"type": key, "content": ...}.
 */
enum class BrandKitField {
    EMAIL;

    /** The detail type the server names it by, e.g. "email". */
    fun key(): String = name.lowercase()
}
