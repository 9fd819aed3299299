package com.dorderio.core.util

import androidx.fragment.app.Fragment

/**
 * Tells [fragment] who opened it: the caller's id goes in as "item", as the app's screens hand their
 * hashCode to the dialogs they open, so that the events the dialog posts can be told apart.
 */
fun attachCallerId(fragment: Fragment, callerId: Long?) = fragment.withArgs("item" to callerId)
