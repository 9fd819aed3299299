package com.dorderio.app.utilities

/** An action that a conversion status event hands to its receivers; the one that does it marks it [completed]. */
class PendingAction(var completed: Boolean = false)
