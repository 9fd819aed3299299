/*
 * A shared function object that returns false whenever invoked.
 */
package com.dorderio.app.activity.main

object AlwaysFalse : () -> Boolean {
    override fun invoke() = false
}
