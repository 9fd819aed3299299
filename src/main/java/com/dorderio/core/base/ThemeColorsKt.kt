/*
 * Resolves role colours from a context's theme through getThemeColorOf, which follows an attribute
 * pointing at a colour resource and otherwise takes its raw value.
 */
package com.dorderio.core.base

import android.content.Context

/** The theme's colours by role, for views and sheets drawn outside the app's layouts. */
fun backgroundColor(context: Context): Int = context.getThemeColorOf(android.R.attr.colorBackground)
/**
 * A theme without this Material attribute yields 0, the empty TypedValue's data.
 */
fun surfaceColor(context: Context): Int = context.getThemeColorOf(com.google.android.material.R.attr.colorSurface)
fun onPrimaryColor(context: Context): Int = context.getThemeColorOf(com.google.android.material.R.attr.colorOnPrimary)
fun textColor(context: Context): Int = context.getThemeColorOf(android.R.attr.textColorPrimary)
fun secondaryTextColor(context: Context): Int = context.getThemeColorOf(android.R.attr.textColorSecondary)
fun dividerColor(context: Context): Int = context.getThemeColorOf(com.google.android.material.R.attr.colorOutline)
/**
 * Resolves textColorSecondary, like secondaryTextColor.
 */
fun iconColor(context: Context): Int = context.iconColor
