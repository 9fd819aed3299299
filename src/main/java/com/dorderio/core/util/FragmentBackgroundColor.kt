package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** The theme's window background colour, for a fragment's views. */
fun backgroundColor(fragment: Fragment): Int = com.dorderio.core.base.backgroundColor(fragment.requireContext())
