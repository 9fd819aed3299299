package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps the generic argument at runtime, so Gson can build PrintOrder.
 */
class PrintOrderTypeToken : TypeToken<PrintOrder>() {}
