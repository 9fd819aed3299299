package com.dorderio.core.base

/** Blocks UI interaction for the length of a screen transition. */
fun prepareUi() = blockUi()

/** Pops the back stack down to and including the entry named [name]. */
fun androidx.fragment.app.FragmentManager.popBackStackInclusive(name: String?) =
    popBackStack(name, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
