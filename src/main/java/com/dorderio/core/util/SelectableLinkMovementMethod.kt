/*
 * Makes links inside a TextView clickable while its text stays selectable. applyTo runs in the
 * owner's lifecycle scope. It can add web URL links, replaces each URLSpan with one that passes
 * its url to a callback, and writes the text back if it was copied. It sets this object as the
 * movement method only when links exist, and onTouchEvent then clicks the span under a lifted
 * finger.
 */
package com.dorderio.core.util

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.ArrowKeyMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

object SelectableLinkMovementMethod: ArrowKeyMovementMethod() {
    /**
     * On ACTION_UP, maps the touch to a character offset and clicks the first ClickableSpan there.
     * Every event, this one included, still goes to the superclass so selection keeps working.
     */
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Converts the touch to layout coordinates: a touch at x=50 with 10px left padding and
            // scrollX 0 gives x=40.
            var x = event.x.toInt() - widget.totalPaddingLeft
            var y = event.y.toInt() - widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())

            (buffer.getSpans(offset, offset, ClickableSpan::class.java))
                .let { l -> if (l.isNotEmpty()) l[0].onClick(widget) }
        }

        return super.onTouchEvent(widget, buffer, event)
    }

    /**
     * Opens activity T on a link click, passing the url under the key "text".
     */
    inline fun <reified T : Activity> apply(lifecycleOwner: LifecycleOwner, tv: TextView, linkify: Boolean = false) {
        applyTo(lifecycleOwner, tv, linkify, { url ->
            tv.context?.run { startActivity(newIntentForClass<T>("text" to url)) }
        })
    }

    fun applyTo(
        lifecycleOwner: LifecycleOwner,
        tv: TextView,
        linkify: Boolean = false,
        handleUrlClick: (url: String) -> Unit = { url -> tv.context?.openUrl(url) }
    ) {
        if (tv.text != null) lifecycleOwner.lifecycleScope.launch {
            // An existing SpannableString is edited in place; any other text is copied, and only
            // the copy is assigned back below.
            val spannable = tv.text as? SpannableString ?: SpannableString(tv.text)

            if (linkify)
                Linkify.addLinks(spannable, Linkify.WEB_URLS)

            val spans = withContext(backgroundDispatcher()) {
                spannable.getSpans(0, spannable.length, URLSpan::class.java)
                    .onEach {
                        val start = spannable.getSpanStart(it)
                        val end = spannable.getSpanEnd(it)

                        // Skips spans that are not attached to the text, whose start or end is -1.
                        if (start > -1 && end > -1) {
                            spannable.removeSpan(it)
                            val url = it.url
                            spannable.setSpan(object : URLSpan(url) {
                                override fun onClick(widget: View) {
                                    handleUrlClick(url)
                                }
                            }, start, end, 0)
                        }
                    }
            }

            if (tv.text !is SpannableString)
                tv.text = spannable

            // onEach returns the array it found, so an empty result means there are no links and
            // plain arrow-key handling is enough.
            tv.movementMethod = if (spans.isEmpty())
                ArrowKeyMovementMethod.getInstance()
            else
                SelectableLinkMovementMethod

            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                try {
                    tv.movementMethod = null
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    logException(Log.ERROR, e)
                }
            }
        }
    }
}
