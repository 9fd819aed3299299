/*
 * A predicate that is true only for a child fragment whose arguments set "child_is_screen" to
 * true; absent arguments give false.
 */
package com.dorderio.core.fragment

import com.dorderio.core.util.isChildFragment

private object ScreenFragmentResetCurrentChildScreen : (ScreenFragment)->Boolean {
    override fun invoke(fragment: ScreenFragment): Boolean =
        fragment.isChildFragment && fragment.arguments?.getBoolean("child_is_screen") == true
}
