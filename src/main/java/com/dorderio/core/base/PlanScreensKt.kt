package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.PluralsRes
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import com.dorderio.core.util.htmlToSpanned

// Colours, HTML plurals, preference writes and insets in the call form of the upgrade screens.

fun attrColor(context: Context, @AttrRes attr: Int, default: Int): Int = ResourceUtils.attributeColor(context, attr, default)

fun colorPrimary(context: Context): Int = primaryColor(context)

/** [color] as "#RRGGBB", for HTML text. */
fun colorHex(color: Int): String = String.format("#%06X", 0xFFFFFF and color)

fun isLight(color: Int): Boolean = ColorUtils.calculateLuminance(color) > 0.5

/** The plural [id] for [quantity] (given as its argument too), read as HTML. */
fun Context.getQuantityStringHtml(@PluralsRes id: Int, quantity: Int): Spanned =
    htmlToSpanned(resources.getQuantityString(id, quantity, quantity))

fun putBoolean(prefs: SharedPreferences, key: String, value: Boolean) = prefs.putBoolean(key, value)

fun putLong(prefs: SharedPreferences, key: String, value: Long) = prefs.putLong(key, value)

/** Keeps the view's top margin at what [topMargin] gives plus the status bar's height. */
fun View.onWindowInsets(topMargin: (View, WindowInsetsCompat) -> Int) =
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            this.topMargin = topMargin(v, insets) + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        }
        insets
    }
