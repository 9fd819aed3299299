package com.dorderio.app.model

/**
 * An entry of the project and template lists (a design template, a project) with the size its
 * preview is shown in: size as served, knownSize once its image has been measured.
 */
interface Item {
    var size: Size?
    var knownSize: Size?
}
