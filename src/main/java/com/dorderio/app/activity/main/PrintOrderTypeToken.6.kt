package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the PrintOrder type argument readable by Gson at runtime.
 */
internal class PrintOrderTypeToken : TypeToken<PrintOrder>()
