package com.dorderio.core.util

/** The key events to one screen instance carry: its identity hash, as the "item" argument of a caller holds it. */
fun instanceKey(instance: Any): String = instance.hashCode().toString()
