package com.dorderio.app.utilities

/** A CamelCase [name] as words joined by [separator]: "JobTitle" with " " gives "Job Title". */
fun toDisplayName(name: String, separator: String): String = name.split(Regex("(?<=[a-z0-9])(?=[A-Z])")).joinToString(separator)
