package com.dorderio.app.model

import com.dorderio.app.Dorderio

/** The key of the page's own format (e.g. "INSTAGRAM_POST"), found by its format id in the formats list. */
val ProjectPage.formatCategory: String?
    get() = formatId.takeIf { it.isNotEmpty() }?.let { id ->
        Dorderio.formatsRepository.formats.flatMap { it.formats }.firstOrNull { it.key == id || it.id?.toString() == id }?.key
    }

/** The format the page was made for in a project of [type]: its own format, else the project's type. */
fun ProjectPage.categoryFor(type: String?): String? = formatCategory ?: type
