package com.dorderio.app.utilities.editor

/**
 * How many millisecond digits a time picker shows ([places]) and how many milliseconds one slider
 * step is ([msPerStep]): MS is one millisecond per step, TENTHS 100 ms, SECONDS a whole second.
 */
enum class MsPlacesAccuracy(val places: Int, val msPerStep: Int) {
    SECONDS(0, 1000),
    TENTHS(1, 100),
    HUNDREDTHS(2, 10),
    MS(3, 1)
}
