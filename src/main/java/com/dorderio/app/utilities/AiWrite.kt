package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/** AI writing is offered where the app's remote settings turn it on ("ai_write"). */
fun isAiWriteEnabled(): Boolean = Dorderio.remoteConfig()?.optBoolean("ai_write") == true
