package com.dorderio.core.activity

/** Base of the main screen, which holds the navigation drawer. */
abstract class DrawerActivity : ToolbarActivity()
