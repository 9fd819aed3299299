package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

/**
 * Subclass captures PrintOrder so Gson can deserialize it despite erasure.
 */
class PrintOrderTypeToken : TypeToken<PrintOrder?>()
