package com.dorderio.app.fragments.tour

import com.google.gson.reflect.TypeToken

/** Fallback token for when duplicate JSON keys prevent direct deserialization */
internal class PdfConvertStatusRawToken : TypeToken<Any>()
