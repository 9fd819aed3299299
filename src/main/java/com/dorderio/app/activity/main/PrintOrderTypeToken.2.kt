package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

/**
 * Keeps the PrintOrder type for Gson at runtime.
 */
class PrintOrderTypeToken : TypeToken<PrintOrder>()
