package com.dorderio.core.fragment

/** A pager page whose state is not saved: it is made anew when the pager is restored. */
interface TransientFragment
