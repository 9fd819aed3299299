package com.dorderio.app.utilities

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

/** Templates are added to a workspace: only a member of one can add and manage them. */
fun canAddTemplates(): Boolean = getActiveCompany() != null

/** Whether designs may be created from templates automatically (remote setting). */
fun isGlobalAutomationEnabled(): Boolean = Firebase.remoteConfig.getBoolean("global_automation_enabled")
