package com.dorderio.core.util

/** A key in the API's JSON form: "backgroundImage" becomes "background_image". */
fun toJsonKey(key: String): String = key.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

/** The other form of a JSON key: "background_image" becomes "backgroundImage". */
fun toAlternateKey(key: String): String = key.replace(Regex("_([a-z0-9])")) { it.groupValues[1].uppercase() }
