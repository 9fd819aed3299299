package com.dorderio.core.util

import android.view.View
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.squareup.picasso.RequestCreator

/** Shows [id] while the image loads. */
fun RequestCreator.setPlaceholder(@DrawableRes id: Int): RequestCreator = placeholder(id)

fun View.setBackgroundCompat(@DrawableRes id: Int) = setBackgroundResource(id)

/** The number of posts a screen's times are for: its argument "POSTS", else one. */
fun Fragment.postCount(): Int = arguments?.getInt("POSTS", 1) ?: 1
