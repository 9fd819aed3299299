package com.dorderio.app.activity.main

import com.dorderio.app.model.SocialTarget

/**
 * Compares with ==, meaning equals() rather than identity.
 */
private class SameTargetPredicate(private val target: SocialTarget) : (SocialTarget) -> Boolean {
    override fun invoke(it: SocialTarget) = it == target
}
