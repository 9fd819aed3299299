package com.dorderio.core.activity

import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.FragmentUtils2

private object ResetCurrentMainScreenFilter {
    /**
     * Matches only main screens that FragmentUtils2 reports as showing.
     */
    operator fun invoke(it: ScreenFragment) = it.isMainScreen && FragmentUtils2.isShowing(it)
}
