package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** Hands a dialog the tag of the fragment it answers ("argTarget"), so that its result goes back to that screen. */
fun <F : Fragment> F.withTarget(tag: String?): F = withArgs("argTarget" to tag)
