package com.dorderio.app.utilities

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

/** Every print file is processed on the server, whatever its options (a Remote Config switch). */
fun alwaysProcessFiles(): Boolean = Firebase.remoteConfig.getBoolean("always_process_files")

/** Processing a print file on the server comes with the plan. */
fun canProcessFiles(): Boolean = isPremium()

/** Server processing of print files is switched off (a Remote Config switch). */
fun isProcessingDisabled(): Boolean = Firebase.remoteConfig.getBoolean("file_processing_disabled")
