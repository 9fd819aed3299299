/*
 * Flags the user as loaded, ignoring the success value, then calls the load task so the editor can
 * open once everything is ready.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal class UserLoadedCallback(
        private val loadedUser: Ref.BooleanRef,
        private val load: EditorLoadTask
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        loadedUser.element = true

        load()
    }

}
