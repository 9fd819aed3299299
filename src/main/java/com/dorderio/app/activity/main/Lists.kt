package com.dorderio.app.activity.main

/** Lists as the editor's events carry them. */
object Lists {
    /** A list of [item] alone. */
    fun <T> singleton(item: T): List<T> = listOf(item)
}
