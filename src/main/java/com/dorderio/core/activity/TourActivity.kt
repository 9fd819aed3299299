package com.dorderio.core.activity

/** Base of the screens that open the app with the tour pages (the landing screen). */
abstract class TourActivity : ToolbarActivity()
