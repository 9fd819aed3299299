/*
 * Holds an action and runs it on whichever ToolbarActivity is passed in.
 */
package com.dorderio.core.activity

private class DoWhenRunningExecute(val execute: (ToolbarActivity) -> Unit) {
    fun executeOn(it: ToolbarActivity) {
        if (it != null)
            execute(it)
    }
}
