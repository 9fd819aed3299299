/*
 * Captures the generic type List<InAppNotification> at runtime, so Gson can handle such lists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.InAppNotification
import com.google.gson.reflect.TypeToken

class ModelListTypeTokenC : TypeToken<List<InAppNotification>>()
