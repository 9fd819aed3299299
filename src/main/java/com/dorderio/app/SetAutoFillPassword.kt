/*
 * When run, stores the captured password in the shared reference for later readers.
 */
package com.dorderio.app

import kotlin.jvm.internal.Ref

class SetAutoFillPassword(private val autoFillPassword: Ref.ObjectRef<String>, private val password: String) : () -> Unit {
    override fun invoke() {
        autoFillPassword.element = password
    }
}
