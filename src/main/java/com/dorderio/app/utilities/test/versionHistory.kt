package com.dorderio.app.utilities.test

/** The editor's page history: its list of earlier versions. */
object versionHistory {
    object versionList : TestKey()
}
