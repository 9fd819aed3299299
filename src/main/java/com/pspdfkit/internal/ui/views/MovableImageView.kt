/*
 * Lets the user drag this image with one finger: a down event stores the finger's raw screen
 * position, and each move shifts x and y by the change since the last event, then stores the new
 * position.
 */
package com.pspdfkit.internal.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

internal class MovableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var lastRawX = 0f
    private var lastRawY = 0f
    private var deltaX = 0f
    private var deltaY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // ACTION_DOWN
            0 -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            // ACTION_MOVE: follow the finger, keeping at least half of the view inside the parent
            2 -> {
                deltaX = event.rawX - lastRawX
                deltaY = event.rawY - lastRawY

                // For example, with a 400 px wide parent and a 100 px wide view, x is kept between
                // -50 and 350.
                x = (x + deltaX).coerceIn(
                    -width / 2f,
                    (parent as View).width - width / 2f
                )
                y = (y + deltaY).coerceIn(
                    -height / 2f,
                    (parent as View).height - height / 2f
                )

                lastRawX = event.rawX
                lastRawY = event.rawY
            }
        }
        // Returns true for every event, including down, so the view keeps receiving the move
        // events that follow.
        return true
    }
}
