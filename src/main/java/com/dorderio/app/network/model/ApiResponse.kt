package com.dorderio.app.network.model

/** A refresh outcome: whether it [success]ed and whether the refreshed data [changed]. */
class ApiResponse(val success: Boolean, val changed: Boolean)
