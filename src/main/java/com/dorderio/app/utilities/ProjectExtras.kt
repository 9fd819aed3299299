package com.dorderio.app.utilities

import android.content.Intent
import com.dorderio.app.model.Project

/** The design an activity was started for: its JSON in the extra "argProject"; null without one. */
fun extractProject(intent: Intent?): Project? = intent?.getStringExtra("argProject")?.let { Project.fromJson(it) }
