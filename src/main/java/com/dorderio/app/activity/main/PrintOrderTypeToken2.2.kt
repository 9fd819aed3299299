package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

/**
 * Subclassing captures PrintOrder so Gson can recover it despite erasure.
 */
class PrintOrderTypeToken2 : TypeToken<PrintOrder>()
