package com.dorderio.app.utilities

import android.os.Bundle
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.getCachedProject
import com.dorderio.core.base.recycler.Recycler
import com.squareup.picasso.RequestCreator

/** The design passed as "argProject": its JSON, or the id of a cached design. */
fun Bundle.toProject(): Project? = getString("argProject")?.let {
    if (it.trimStart().startsWith("{")) Project.fromJson(it) else getCachedProject(it)
}

/** Sizes a page's image to [width] pixels wide, [page]'s proportions giving the height. */
fun RequestCreator.forPage(page: ProjectPage, recycler: Recycler<*>, width: Int): RequestCreator =
    if (width > 0 && page.width > 0 && page.height > 0) resize(width, (width * page.height / page.width).toInt()) else this
