/*
 * Callback that finishes the given NotificationsActivity when invoked.
 */
package com.dorderio.app.activity.main

internal class BindItemClickFinish(private val activity: NotificationsActivity) : ()->Unit {
    override fun invoke() = activity.finish()
}
