package com.dorderio.core.activity

import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.FragmentUtils

private object ResetCurrentMainScreenFilter {
    /**
     * Matches only main screens that FragmentUtils reports as showing.
     */
    operator fun invoke(it: ScreenFragment) = it.isMainScreen && FragmentUtils.isShowing(it)
}
