package com.dorderio.app.fragments

import android.content.SharedPreferences
import com.dorderio.app.model.Project

/**
 * Loads each string with Project.createProject, reading from the given userPrefs.
 */
private class RawPdfProjectLoader(private val userPrefs: SharedPreferences) : ((String) -> Project) {
    override fun invoke(it: String): Project = Project.createProject(it, userPrefs)
}
