/*
 * Lets subclasses build a key from arguments and write it as the content description of a view or
 * menu item; a null target is skipped.
 */
package com.dorderio.app.utilities.test

import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuItemCompat

abstract class PlaceholderTestKey : TestKey() {

    override val key: String
        get() = super.key

    override fun set(view: View?) {
        super.set(view)
    }

    override fun set(item: MenuItem?) {
        super.set(item)
    }

    /**
     * The args are dot-joined into one string that fills a single placeholder, so "X%s" with (a,
     * b) gives "Xa.b" and a null arg becomes "null".
     */
    fun key(placeholderKey: String, vararg args: Any?) =
        placeholderKey.format(args.joinToString("."))

    abstract fun key(vararg args: Any?): String

    fun set(view: View?, vararg args: Any?) {
        view?.contentDescription = key(*args)
    }

    fun set(item: MenuItem?, vararg args: Any?) {
        item?.let { MenuItemCompat.setContentDescription(it, key(*args)) }
    }
}
