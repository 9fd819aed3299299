package com.dorderio.app.fragments

import android.content.SharedPreferences
import com.dorderio.app.model.Project

/**
 * Loads each string with Project.createProject, reading from the given userPrefs.
 */
private class RawPdfProjectLoader(private val userPrefs: SharedPreferences) : ((String) -> Project) {
    override fun invoke(it: String): Project = Project.createProject(it, userPrefs)
}

/** The projects of the stored PDF entries (their paths or links); null for an entry that is no text. */
fun Sequence<Any?>.mapPdfProjects(userPrefs: SharedPreferences): Sequence<Project?> =
    RawPdfProjectLoader(userPrefs).let { loader -> map { (it as? String)?.let(loader) } }
