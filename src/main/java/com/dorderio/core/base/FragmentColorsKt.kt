package com.dorderio.core.base

import android.view.View
import androidx.fragment.app.Fragment

/** The theme's primary colour, for a fragment's views. */
fun primaryColor(fragment: Fragment): Int = primaryColor(fragment.requireContext())

/** The colour that tints icons on [view]: the theme's accent (colorAccent). */
fun tintColor(view: View): Int = view.context.getThemeColorOf(androidx.appcompat.R.attr.colorAccent)
