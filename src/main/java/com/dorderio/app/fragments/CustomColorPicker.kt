package com.dorderio.app.fragments

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar

/**
 * The brand kit's colour picker: a hue bar ([huePicker]) over a swatch of the picked [color]; the bar turns the hue
 * and keeps the saturation and brightness of the colour it started from.
 */
class CustomColorPicker(context: Context) : LinearLayout(context) {
    private val hsv = floatArrayOf(0f, 1f, 1f)
    private val swatch = View(context)

    var huePicker: HuePicker? = HuePicker(context)

    var color: Int
        get() = Color.HSVToColor(hsv)
        set(value) {
            Color.colorToHSV(value, hsv)
            swatch.setBackgroundColor(value)
        }

    init {
        orientation = VERTICAL
        addView(swatch, LayoutParams(LayoutParams.MATCH_PARENT, (48 * resources.displayMetrics.density).toInt()))
        addView(huePicker)
        color = Color.RED
    }

    /** The hue bar, in degrees. */
    inner class HuePicker(context: Context) : SeekBar(context) {
        init {
            max = 360
            setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (!fromUser) return
                    hsv[0] = progress.toFloat()
                    swatch.setBackgroundColor(color)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }

        /** Moves the bar to the picker's hue. */
        fun f() {
            progress = hsv[0].toInt()
        }
    }
}
