/*
 * Maps each transition to fragment transaction animations. OPEN and FADE use the framework's
 * standard transitions and ignore their zero ids; the slide kinds pass their four animations to
 * setCustomAnimations.
 */
package com.dorderio.core.fragment

import com.dorderio.core.R

import androidx.fragment.app.FragmentTransaction

import com.dorderio.core.base.isRtl

enum class Transition(val enter: Int, val exit: Int, val popEnter: Int, val popExit: Int) {
    OPEN(0, 0, 0, 0),
    FADE(0, 0, 0, 0),
    RIGHT(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right),
    LEFT(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left),
    TOP(R.anim.slide_in_top, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_top),
    BOTTOM(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_bottom);

    fun applyTransition(t: FragmentTransaction) {
        when (this) {
            OPEN -> t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            FADE -> t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            LEFT, RIGHT -> {
                // Under RTL, LEFT and RIGHT swap their enter pair with their pop pair, so RIGHT
                // becomes (slide_in_left, slide_out_right, slide_in_right, slide_out_left), the
                // same as LEFT.
                if (isRtl())
                    t.setCustomAnimations(popEnter, popExit, enter, exit)
                else t.setCustomAnimations(enter, exit, popEnter, popExit)
            } else -> t.setCustomAnimations(enter, exit, popEnter, popExit)
        }
    }
}
