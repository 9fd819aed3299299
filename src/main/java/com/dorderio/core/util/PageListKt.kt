package com.dorderio.core.util

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.squareup.picasso.RequestCreator

/** The data a screen is opened with ("argData"); null when none is. */
fun Fragment.readArgumentData(): String? = arguments?.getString("argData")

/** Shows [placeholder] while the page loads and if it fails. */
fun RequestCreator.setPagePlaceholder(placeholder: Drawable): RequestCreator = placeholder(placeholder).error(placeholder)

/** The elements in only one of the two. */
infix fun <T> Collection<T>.symmetricDifference(other: Collection<T>): Set<T> = (this - other.toSet()).toSet() + (other - this.toSet())
