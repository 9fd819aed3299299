package com.dorderio.app.activity.main

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/** The labels of [activity]'s list, one plain text row each. */
class SwipeAdapter(private val activity: SwipeActivity) : RecyclerView.Adapter<SwipeActivity.ItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwipeActivity.ItemHolder =
        activity.ItemHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: SwipeActivity.ItemHolder, position: Int) {
        holder.label.text = SwipeActivity.getItems(activity)[position] as String
    }

    override fun getItemCount(): Int = SwipeActivity.getItems(activity).size
}

/** What a swiped-away row does: it leaves [activity]'s list. */
class SwipeCallback(private val activity: SwipeActivity) {
    fun onDismiss(position: Int) {
        SwipeActivity.getItems(activity).removeAt(position)
        SwipeActivity.getAdapter(activity).notifyItemRemoved(position)
    }
}

/**
 * Moves a touched row sideways with the finger; let go past a third of its width, the row is swiped
 * away ([callback]), else it slides back. Paused while the list scrolls.
 */
class SwipeTouchListener(private val recyclerView: RecyclerView, private val callback: SwipeCallback) : View.OnTouchListener {
    private val slop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var row: View? = null
    private var swiping = false
    var paused = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (paused) return false
                downX = event.rawX
                downY = event.rawY
                row = recyclerView.findChildViewUnder(event.x, event.y)
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> {
                val view = row ?: return false
                val dx = event.rawX - downX
                if (!swiping && abs(dx) > slop && abs(dx) > abs(event.rawY - downY)) {
                    swiping = true
                    recyclerView.requestDisallowInterceptTouchEvent(true)
                }
                if (swiping) {
                    view.translationX = dx
                    view.alpha = 1f - minOf(1f, abs(dx) / view.width)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val view = row ?: return false
                val dx = event.rawX - downX
                val position = recyclerView.getChildAdapterPosition(view)
                if (swiping && event.actionMasked == MotionEvent.ACTION_UP && abs(dx) > view.width / 3f && position != RecyclerView.NO_POSITION) {
                    view.translationX = 0f
                    view.alpha = 1f
                    callback.onDismiss(position)
                } else
                    view.animate().translationX(0f).alpha(1f).start()
                row = null
                val swiped = swiping
                swiping = false
                return swiped
            }
        }
        return false
    }
}

/** Pauses the swipes while the list is dragged to scroll. */
class SwipeScrollListener(private val touchListener: SwipeTouchListener) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        touchListener.paused = newState == RecyclerView.SCROLL_STATE_DRAGGING
    }
}

/** A tap (a single touch let go) on a row counts as its click. */
class SwipeGestureListener(private val touchListener: SwipeActivity.ItemTouchListener, private val activity: SwipeActivity) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean = true
}

/** A row's click on [activity]'s list (SwipeActivity.ItemTouchListener shows its label). */
class SwipeItemClickCallback(@JvmField val activity: SwipeActivity) : SwipeActivity.ItemClickCallback
