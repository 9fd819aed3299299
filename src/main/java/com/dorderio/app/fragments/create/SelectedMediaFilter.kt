/*
 * Predicate that keeps only media already in the picker's selectedMedia.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Media

class SelectedMediaFilter(private val picker: FacebookPhotoPicker) : (Media) -> Boolean {
    override fun invoke(media: Media) = picker.selectedMedia.contains(media)
}
