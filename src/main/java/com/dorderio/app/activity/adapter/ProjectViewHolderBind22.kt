package com.dorderio.app.activity.adapter

import com.dorderio.app.model.ProjectItem

// No-op callback
val ProjectViewHolderBind22: ProjectItem.() -> Unit = {}
