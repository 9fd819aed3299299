package com.dorderio.app.activity.main

/** A load the editor waits for; once [cancelled], what it finishes is not used. */
open class CancellableTask {
    @Volatile
    var cancelled = false
}
