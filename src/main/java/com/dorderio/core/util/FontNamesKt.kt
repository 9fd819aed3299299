package com.dorderio.core.util

/** A copy counter at the end of a font family's name ("Roboto (2)"), left out when families are matched by name. */
val familyNameRegex = Regex("""\s*\(\d+\)$""")
