package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/** The AI logo maker is offered where the app's remote settings turn it on ("ai_logo"). */
fun hasAiLogo(): Boolean = Dorderio.remoteConfig()?.optBoolean("ai_logo") == true
