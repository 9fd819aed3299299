package com.dorderio.app.model

// Adapts a plain callback to the suspending form used by fillPages
fun fillPagesWith0(callback: (Project?) -> Unit): suspend (Project?) -> Unit = { project ->
    callback(project)
}
