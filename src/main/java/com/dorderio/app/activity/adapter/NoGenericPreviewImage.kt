package com.dorderio.app.activity.adapter

import com.dorderio.app.model.ProjectItem

// No-op callback
val noGenericPreviewImage: ProjectItem.() -> Unit = {}
