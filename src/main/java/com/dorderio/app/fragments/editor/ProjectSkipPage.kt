package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Project

/** Page [index] of the design is passed over when paging: it is not saved yet (it has no id). */
fun Project.shouldSkipPage(index: Int): Boolean = pages.getOrNull(index)?.id == 0L
