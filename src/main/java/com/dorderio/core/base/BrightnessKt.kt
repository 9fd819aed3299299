package com.dorderio.core.base

import android.graphics.Color

/** The colour's brightness from 0 (black) to 1: its largest channel. */
val Int.brightness: Float
    get() = maxOf(Color.red(this), Color.green(this), Color.blue(this)) / 255f
