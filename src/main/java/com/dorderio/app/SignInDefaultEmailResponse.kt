/*
 * A function object that takes no arguments and always returns false.
 */
package com.dorderio.app

private object SignInDefaultEmailResponse : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
