package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

/** Shows the error toast over [fragment]'s screen. */
fun showErrorToast(fragment: Fragment) = fragment.context.showErrorToast()

/** A list could not be fetched: the error toast over [this] screen. */
fun Fragment.showFetchError() = context.showErrorToast()

/** The URL with its second-to-last path segment (the version's folder) replaced by [segment] ("/original/"). */
fun String.replaceSegment(segment: String): String {
    val file = substringAfterLast('/')
    val folder = substringBeforeLast('/').substringBeforeLast('/')
    return folder + segment + file
}
