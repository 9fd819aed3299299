/*
 * Saves the given video part into the fragment's current video project.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart

fun VideoParts.onActivityResultUpdate(item: VideoPart) {
    item.save(videoProject())
}
