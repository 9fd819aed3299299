package com.dorderio.core.util

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import android.widget.RelativeLayout
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import com.dorderio.core.R

fun RelativeLayout.LayoutParams.alignTop(id: Int) = addRule(RelativeLayout.ALIGN_TOP, id)
fun RelativeLayout.LayoutParams.alignBottom(id: Int) = addRule(RelativeLayout.ALIGN_BOTTOM, id)
fun RelativeLayout.LayoutParams.alignStart(id: Int) = addRule(RelativeLayout.ALIGN_START, id)
fun RelativeLayout.LayoutParams.alignEnd(id: Int) = addRule(RelativeLayout.ALIGN_END, id)
fun RelativeLayout.LayoutParams.alignTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)
fun RelativeLayout.LayoutParams.alignParentStart() = addRule(RelativeLayout.ALIGN_PARENT_START)
fun setImageResource(view: android.widget.ImageView, @androidx.annotation.DrawableRes id: Int) = view.setImageResource(id)

/** Inflates [layout] with this view as its parent (when it is a group), without attaching it. */
fun View.inflate(@LayoutRes layout: Int): View = LayoutInflater.from(context).inflate(layout, this as? ViewGroup, false)

/** Runs [action] once the view is laid out, unless [fragment]'s view is gone by then. */
fun View.onLayoutOnce(fragment: Fragment?, action: () -> Unit) = doOnLayout {
    if (fragment == null || fragment.view != null) action()
}

/** The URI of this URL, with the characters a URI can't hold encoded. */
fun String.toEncodedUri(): Uri = Uri.parse(Uri.encode(this, "@#&=*+-_.,:!?()/~'%;$"))

/** After a failed request: without a connection the user is asked to check it, otherwise [onError] runs. */
fun Activity?.handleNetworkError(onError: () -> Unit) {
    if (this == null) return
    if (!isOnline(this)) toast(this, getString(R.string.please_check_your_connection)) else onError()
}
