package com.dorderio.app.fragments.template

private suspend fun GeneratedTemplates.fontFileUrlLoad() {
    // Reached only through fontFileUrl, on the UI dispatcher.
    refreshList()
}
