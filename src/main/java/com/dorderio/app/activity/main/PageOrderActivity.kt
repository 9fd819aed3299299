package com.dorderio.app.activity.main

/**
 * The page-order screen in a container of its own: like any [com.dorderio.core.activity.ContainerActivity]
 * it shows the screen named by its intent's "extra_screen" index, with the "item" bundle as arguments.
 */
class PageOrderActivity : Hilt_PageOrderActivity()
