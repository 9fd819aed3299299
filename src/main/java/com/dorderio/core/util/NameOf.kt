package com.dorderio.core.util

/** The constant's name, as logs and keys spell it. */
fun nameOf(value: Enum<*>): String = value.name
