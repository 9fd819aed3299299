/*
 * Provides editor helpers: value limits, a rotating list of editor tips, a lookup of editor
 * feature flags, conversion of a Media's photo sizes to a JSON source array, and three SeekBar
 * pickers (one-decimal, time, integer). Each picker works the same way. It detaches any old
 * SeekBar listener, scales min, max and current into progress, and writes the start text. If the
 * text view is an EditText, it installs a formatter watcher that parses typed text, moves the
 * slider and notifies the listener. It then attaches a SeekBar listener that mirrors slider moves
 * back into the text. The watcher and the SeekBar listener share a closure `dragging` flag, which
 * suppresses text parsing during a drag. The listener gets done=false for intermediate values and
 * done=true for settled ones.
 */
package com.dorderio.app.utilities.editor

import android.text.InputType
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.TimeFormat
import com.dorderio.app.model.formatTime
import com.dorderio.app.model.parseDate
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.DateTimeMillisecondsKeyListener
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isDorderio
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.base.activity
import com.dorderio.core.base.decimalFormatSymbols
import com.dorderio.core.base.formatDecimal
import com.dorderio.core.base.formatNumber
import com.dorderio.core.base.formatString
import com.dorderio.core.base.formatWhole
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.base.hideSoftKeyboard
import com.dorderio.core.base.putInt
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.runOnUi
import com.dorderio.core.util.addFormatter
import com.dorderio.core.util.addFormatterWithOldText
import com.dorderio.core.util.handleImeActionDone
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.textString
import com.dorderio.core.util.toDoubleInRange
import com.dorderio.core.util.toDoubleUpTo
import com.dorderio.core.util.toIntInRange
import com.dorderio.core.util.toIntUpTo
import com.dorderio.pdf.R
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Caps intermediate drag updates in the value pickers: at 10, updates closer than 1000 / 10 = 100
 * ms apart are deferred.
 */
const val DEFAULT_VALUE_UPDATE_FPS = 10
const val INPUT_DELAY = 250L

/**
 * Lower bounds for editor properties; they pair with the _MAX constants below.
 */
const val TEXT_SIZE_MIN = 1
const val PARAGRAPH_SPACING_MIN = -10
const val LINE_SPACING_MIN = -10
const val WORD_SPACING_MIN = 0
const val LETTER_SPACING_MIN = -5
const val INDENT_MIN = 0
const val STROKE_WIDTH_MIN = 0
const val ALIGNMENT_MARGIN_MIN = 0
const val OPACITY_MIN = 0
const val SPEED_MIN = 10
const val VOLUME_MIN = 0
const val DURATION_MIN = 0L
const val ANIMATION_DURATION_MIN = 1000L

const val TEXT_SIZE_MAX = 999
const val PARAGRAPH_SPACING_MAX = 200
const val LINE_SPACING_MAX = 300
const val WORD_SPACING_MAX = 300
const val LETTER_SPACING_MAX = 300
const val INDENT_MAX = 200
const val STROKE_WIDTH_MAX = 100
const val ALIGNMENT_MARGIN_MAX = 50
const val ANIMATION_DURATION_MAX = 30000L
const val ANIMATION_DURATION_MANUAL_MAX = 86399999L

val LOADING_URL_TAGS: Array<String> = arrayOf(
    "/assets/build/",
    "fonts.googleapis.com/",
    "/gtm.js?id=",
    "/all.js",
    "/analytics.js",
    "/doescoverpageexist",
    "/favicon",
    "/api/user/current",
    "/business/users/me",
    "/logos/editor_logo.png",
    "/logos/webrand-logo.png",
    "/impression.php/",
    "/connect/xd_arbiter/",
    "/connect/ping?client_id=",
    "/library/fonts",
    "/api/page/by_pagenumber",
    "/api/management/formatgroups",
    "/r/collect",
    "/ads/ga-audiences",
    "/brand/companies",
    "/brand/designs"
)

/**
 * A getter, so it re-reads isCompanyFlow on each access: 40 in the company flow, 30 otherwise.
 */
val EDITOR_LOADING_MAX: Int
    get() = if (isCompanyFlow) 40 else 30

/**
 * Builds eight tip strings in a fixed order; getNextEditorTip stores an index into this list, so
 * reordering changes which tip follows which.
 */
fun getEditorTips(): List<String> {
    val editorTip1StringId = if (isDorderio) R.string.editorTip1_dorderio else R.string.editorTip1

    return listOf(
        getString(editorTip1StringId),
        getString(R.string.editorTip2),
        formatString(R.string.editorTip3, Constants.tagNouns, getString(R.string.www_app_com)),
        getString(R.string.editorTip4),
        formatString(R.string.editorTip5, Constants.tagNouns),
        getString(R.string.editorTip6),
        getString(R.string.editorTip7),
        getString(R.string.editorTip9)
    )
}

/**
 * Missing `supported`, a missing "editor" object or a missing key all yield false; only the null
 * `supported` case is logged.
 */
fun isSupportedInEditor(valuePath: String): Boolean {
    if (Dorderio.supported == null)
        logException(Exception("Can't get supported in Editor, disabling $valuePath"))

    return Dorderio.supported?.optJSONObject("editor")?.optBoolean(valuePath, false) ?: false
}

/**
 * Parses platformPhotoSizes as a JSON string. The "small" and "big" entries are required and
 * getJSONObject throws JSONException without them, while mobile, tab and web are copied only when
 * present. Widths and heights go in as strings via optString. The result pairs a one-element array
 * with "in" for Instagram media and "fb" for any other type.
 */
fun Media.toMediaSrcPair(): Pair<JSONArray, String> {
    val photoSizes = JSONObject(platformPhotoSizes)
    val buildObj = newJsonObject()
        .put("src", photoSizes.getJSONObject("small").optString("url"))
        .put("src_width", photoSizes.getJSONObject("small").optString("width"))
        .put("src_height", photoSizes.getJSONObject("small").optString("height"))

    if (photoSizes.has("mobile")) {
        buildObj
            .put("src_mobile", photoSizes.getJSONObject("mobile").optString("url"))
            .put("src_mobile_width", photoSizes.getJSONObject("mobile").optString("width"))
            .put("src_mobile_height", photoSizes.getJSONObject("mobile").optString("height"))
    }

    if (photoSizes.has("tab")) {
        buildObj
            .put("src_tab", photoSizes.getJSONObject("tab").optString("url"))
            .put("src_tab_width", photoSizes.getJSONObject("tab").optString("width"))
            .put("src_tab_height", photoSizes.getJSONObject("tab").optString("height"))
    }

    if (photoSizes.has("web")) {
        buildObj
            .put("src_web", photoSizes.getJSONObject("web").optString("url"))
            .put("src_web_width", photoSizes.getJSONObject("web").optString("width"))
            .put("src_web_height", photoSizes.getJSONObject("web").optString("height"))
    }

    buildObj
        .put("src_big", photoSizes.getJSONObject("big").optString("url"))
        .put("src_big_width", photoSizes.getJSONObject("big").optString("width"))
        .put("src_big_height", photoSizes.getJSONObject("big").optString("height"))
        .put("created", epochDate)
        .put("object_id", mediaId)

    val mediaSrc = JSONArray()
        .put(buildObj)

    val mediaType = type.let { if (it == Media.typeInstagram) "in" else "fb" }

    return mediaSrc to mediaType
}

/**
 * Stored index defaults to -1, so the first call shows tip 0. With eight tips, a stored 7 becomes
 * 8, which wraps to 0; the wrap also covers a stored index beyond a shorter list. The new index is
 * persisted before returning.
 */
fun getNextEditorTip(): String {
    val editorTips = getEditorTips()
    var newTipIndex = getDefaultPreferences().getInt("prefsKeyLastShownEditorTipIndex", -1) + 1

    if (newTipIndex >= editorTips.size)
        newTipIndex = 0

    getDefaultPreferences().putInt("prefsKeyLastShownEditorTipIndex", newTipIndex)

    return editorTips[newTipIndex]
}

/**
 * Sets the Done IME action and replaces any existing focus listener. Losing focus hides the soft
 * keyboard if the activity still exists. Every focus change sends cmdBlockPullOutPicker when
 * inside a pull-out picker, then calls the optional callback.
 */
fun TextView.setEditTextFocusListener(
    insidePullOutPicker: Boolean,
    onFocusChange: ((hasFocus: Boolean) -> Unit)? = null
) {
    imeOptions = EditorInfo.IME_ACTION_DONE or EditorInfo.IME_FLAG_NO_FULLSCREEN
    handleImeActionDone()
    setOnFocusChangeListener { v, hasFocus ->
        val activity = v.context.activity

        if (activity != null && !activity.isDestroyed && !hasFocus)
            activity.hideSoftKeyboard(v)

        if (insidePullOutPicker)
            Event("cmdBlockPullOutPicker", value = hasFocus).send()

        onFocusChange?.invoke(hasFocus)
    }
}

/**
 * Works in tenths: progress = value × 10 − min × 10. With min 1, max 5 and current 2.5, the
 * SeekBar max is 50 − 10 = 40 and progress is 25 − 10 = 15. Typed text keeps tenths, but slider
 * drags report whole numbers.
 */
fun SeekBar.initOneDecimalValuePicker(
    tvValue: TextView? = null,
    min: Int = 0,
    max: Int = this.max,
    manualInputMax: Int = max,
    current: Float? = null,
    insidePullOutPicker: Boolean = false,
    updateFps: Int = DEFAULT_VALUE_UPDATE_FPS,
    contentDescription: String? = null,
    listener: (value: Float, done: Boolean) -> Unit
): TextWatcher? {
    fun Float.asScaledInt(): Int {
        return (this * 10).roundToInt()
    }

    fun Double.toScaledInt(): Int = (this * 10).roundToInt()

    fun intTenthsToDouble(tenths: Int): Double = tenths / 10.0

    val min10 = min * 10
    // With min 1 this is 1 tenth, so a typed 0.5 is accepted below the slider's range while the
    // slider rests at 0.
    val manualInputMin10 = if (min > 0) 0.1f.asScaledInt() else min10 // Manual input may go down to 0.1
    val max10 = max * 10
    // Without `current`, the SeekBar's existing progress is taken as a whole value and scaled to
    // tenths.
    val current10 = current?.asScaledInt() ?: (progress * 10)
    var dragging = false
    var ignoreProgressUpdate = false

    if (contentDescription != null)
        this.contentDescription = contentDescription

    setOnSeekBarChangeListener(null) // Detach any previous listener while values are set programmatically
    this.max = max10 - min10
    // Strips a trailing decimal separator, should the formatted text end with one.
    tvValue?.text = formatDecimal(current10 / 10.0).removeSuffix(decimalFormatSymbols().decimalSeparator.toString())
    // Clamped at 0 so a current value below min, such as 0.5 with min 1, leaves the slider at its
    // start.
    progress = maxOf(0, current10 - min10)

    var watcher: TextWatcher? = null

    if (tvValue is EditText) {
        // The sign flag is added only when min is negative.
        tvValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                if (min < 0) InputType.TYPE_NUMBER_FLAG_SIGNED else 0

        // The lambda yields the reformatted text, or null while dragging. Parsed text reformats
        // with decimals only if the typed text contained the decimal separator.
        watcher = tvValue.addFormatter {
            if (!dragging) {
                val d: Double? = (if (min < 0) it.toDoubleInRange(min, manualInputMax) else it.toDoubleUpTo(manualInputMax))
                val s = when {
                    it.contains(decimalFormatSymbols().decimalSeparator) -> d?.let { formatDecimal(it) }
                    else -> d?.let { formatWhole(it) }
                }

                val d10 = d?.toScaledInt()

                // Acts only when reformatting reproduces the typed text exactly and the slider
                // isn't already at that value. This stops a slider-driven text update from echoing
                // back to the listener.
                if (d != null && d10 != null && s == it && progress != d10 - min10) {
                    val value = if (d10 >= manualInputMin10) {
                        // The flag makes onProgressChanged skip this programmatic change, so the
                        // listener gets exactly one done=true call, from below.
                        ignoreProgressUpdate = true
                        progress = maxOf(0, d10 - min10)
                        ignoreProgressUpdate = false
                        d
                    } else {
                        // Below the manual minimum, the reported value becomes that minimum. With
                        // min 1, a typed 0 gives d10 = 0 < 1, so the slider moves to 0 and 0.1 is
                        // reported. When the manual minimum equals min, the slider isn't touched.
                        if (manualInputMin10 != min10) {
                            ignoreProgressUpdate = true
                            progress = 0
                            ignoreProgressUpdate = false
                        }

                        intTenthsToDouble(manualInputMin10)
                    }

                    listener(value.toFloat(), true)
                }

                s
            } else
                null
        }
        tvValue.setEditTextFocusListener(insidePullOutPicker)
    }

    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        // Timestamps of the latest progress change and the latest delivered update, used for
        // throttling.
        var lastProgressChanged = 0L
        var lastUpdate = 0L

        private fun sendValueUpdate(value: Number, floatValue: Float, progressChanged: Long, done: Boolean) {
            log("Value picker update to $value (${progressChanged - lastUpdate}ms since last update)")
            lastUpdate = progressChanged
            listener(floatValue, done)
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val progressChanged = System.currentTimeMillis()
            lastProgressChanged = progressChanged

            // User and drag values are rounded to whole numbers. With min10 10 and progress 15, d
            // is 2.5, which rounds to 3.
            val d = intTenthsToDouble(progress + min10)
            val value: Number = if (fromUser || dragging) d.roundToInt() else d
            val floatValue = value.toFloat()

            if (fromUser || dragging) {
                tvValue?.clearFocus()
                tvValue?.text = formatNumber(value.toInt())

                // A non-positive updateFps disables throttling and avoids dividing by zero.
                // Otherwise a too-early update is retried after one interval, and only if still
                // dragging with no newer change since.
                if (updateFps <= 0 || progressChanged - lastUpdate >= 1000L / updateFps)
                    sendValueUpdate(value, floatValue, progressChanged, false)
                else
                    runDelayed(1000L / updateFps) {
                        if (dragging && progressChanged == lastProgressChanged)
                            sendValueUpdate(value, floatValue, progressChanged, false)
                    }
            } else if (!ignoreProgressUpdate)
                sendValueUpdate(value, floatValue, progressChanged, true)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            dragging = true
            tvValue?.hideKeyboard()

            if (insidePullOutPicker)
                Event("cmdBlockPullOutPicker", value = true).send()
        }

        // Reports the rounded value as done=false at once. After one update interval, it rewrites
        // the text and reports done=true. Deferred drag updates are dropped because `dragging` is
        // now false.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            dragging = false

            if (insidePullOutPicker)
                Event("cmdBlockPullOutPicker", value = false).send()

            val i = intTenthsToDouble(seekBar.progress + min10).roundToInt()
            val d = i.toFloat()
            log("Value picker update final to $i")
            listener(d, false)

            runDelayed(if (updateFps > 0) 1000L / updateFps else 0L) {
                tvValue?.text = formatNumber(i)
                listener(d, true)
            }
        }
    })

    return watcher
}

/**
 * Works in milliseconds scaled by msPlacesAccuracy: progress = (time − min) / msPerStep, rounded,
 * except for MS accuracy. With a 100 ms step, 2,345 ms maps to progress 23 and back to 2,300 ms.
 * The default `current` is parsed from the text view.
 */
fun SeekBar.initTimePicker(
    tvValue: TextView? = null,
    min: Long = 0,
    max: Long = this.max.toLong(),
    current: Long? = tvValue?.textString?.parseDate()?.time,
    manualInputMin: Long = min,
    manualInputMax: Long = max,
    msPlacesAccuracy: MsPlacesAccuracy = MsPlacesAccuracy.MS,
    insidePullOutPicker: Boolean = false,
    contentDescription: String? = null,
    formatReferenceTime: (() -> Long)? = null,
    onFocusChange: ((hasFocus: Boolean) -> Unit)? = null,
    listener: (value: Long, done: Boolean) -> Unit
): TextWatcher? {
    fun Long.msToProgress(accuracy: MsPlacesAccuracy): Int =
        if (accuracy == MsPlacesAccuracy.MS) toInt() else (toDouble() / accuracy.msPerStep).roundToInt()

    fun Int.progressToMs(accuracy: MsPlacesAccuracy): Long =
        if (accuracy == MsPlacesAccuracy.MS) toLong() else (accuracy.msPerStep * this).toLong()

    var dragging = false
    var focused = isFocused

    if (contentDescription != null)
        this.contentDescription = contentDescription

    setOnSeekBarChangeListener(null) // Detach any previous listener while values are set programmatically

    // A non-positive max leaves the SeekBar's existing max in place.
    if (max > 0)
        this.max = (max - min).msToProgress(msPlacesAccuracy)

    // Without a current time, neither the text nor the progress is touched.
    if (current != null) {
        tvValue?.text = if (formatReferenceTime != null)
            current.formatTime(formatReferenceTime(), placesAfterSeconds = msPlacesAccuracy.places)
        else
            current.formatTime(placesAfterSeconds = msPlacesAccuracy.places)

        progress = (current - min).msToProgress(msPlacesAccuracy)
    }

    var watcher: TextWatcher? = null

    if (tvValue is EditText) {
        tvValue.keyListener = DateTimeMillisecondsKeyListener.forTextView(tvValue)

        watcher = tvValue.addFormatterWithOldText { oldS, newS ->
            if (!dragging) {
                val time = newS.parseDate()?.time

                // Removing only a separator from the old text keeps the old text
                val s = when {
                    // Compares against the old text with every separator, period and comma
                    // removed: old "1:05" edited to "105" keeps "1:05".
                    newS != oldS && newS == oldS
                        .replace(TimeFormat.separator().toString(), "")
                        .replace(".", "")
                        .replace(",", "") ->
                        oldS
                    // Applies only when a positive manual maximum is set and is exceeded. If the
                    // edit deleted just the first colon, or the last of two colons ("1:02:03" to
                    // "1:0203"), the old text is kept. Otherwise the text is clamped to the
                    // formatted maximum.
                    manualInputMax > 0 && time != null && time > manualInputMax -> {
                        if (newS == oldS.replaceFirst(":", "") ||
                            oldS.count { it == ':' } == 2 &&
                            oldS.indexOfLast { it == ':' }.let { lastColon -> newS == oldS.removeRange(lastColon, lastColon + 1) })
                            oldS
                        else if (formatReferenceTime != null)
                            manualInputMax.formatTime(formatReferenceTime(), placesAfterSeconds = msPlacesAccuracy.places)
                        else
                            manualInputMax.formatTime(placesAfterSeconds = msPlacesAccuracy.places)
                    }
                    // Otherwise the parsed time is reformatted; unparseable text gives null.
                    formatReferenceTime != null ->
                        time?.formatTime(formatReferenceTime(), placesAfterSeconds = msPlacesAccuracy.places)
                    else ->
                        time?.formatTime(placesAfterSeconds = msPlacesAccuracy.places)
                }

                // The listener fires only when the formatted time equals the typed text. A time
                // below manualInputMin reports that minimum and leaves the slider where it is.
                if (time != null && s != null && s == newS) {
                    val t = if (time >= manualInputMin) {
                        // This picker's onProgressChanged ignores non-user changes outside a drag,
                        // so this assignment sends no second update.
                        progress = (time - min).msToProgress(msPlacesAccuracy)
                        log("Time picker update final to $time")
                        time
                    } else
                        manualInputMin

                    listener(t, true)
                }

                s
            } else
                null
        }
        // `focused` merges text focus with dragging so the caller sees a single focus state.
        focused = focused || tvValue.isFocused

        // Wraps onFocusChange so it fires only when the merged state flips; it stays null when no
        // callback was given.
        val focusListener: ((Boolean) -> Unit)? = onFocusChange?.let { onFocusChange ->
            {
                focus ->
                (focus || dragging).let { newFocused ->
                    if (newFocused != focused) {
                        focused = newFocused
                        onFocusChange(newFocused)
                    }
                }
            }
        }

        tvValue.setEditTextFocusListener(insidePullOutPicker, focusListener)
    }

    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        // Every user or drag move reports done=false with no throttling; programmatic progress
        // changes are silent.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser || dragging) {
                val time = progress.progressToMs(msPlacesAccuracy) + min
                tvValue?.clearFocus()
                tvValue?.text = if (formatReferenceTime != null)
                    time.formatTime(formatReferenceTime(), placesAfterSeconds = msPlacesAccuracy.places)
                else
                    time.formatTime(placesAfterSeconds = msPlacesAccuracy.places)

                log("Value picker update to $time")
                listener(time, false)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            dragging = true
            tvValue?.hideKeyboard()

            // Starting a drag counts as gaining focus for the merged state.
            if (!focused) {
                focused = true
                onFocusChange?.invoke(true)
            }

            if (insidePullOutPicker)
                Event("cmdBlockPullOutPicker", value = true).send()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            dragging = false

            // Focus is reported lost only if the EditText doesn't hold focus itself.
            if (focused && (tvValue as? EditText)?.isFocused != true) {
                focused = false
                onFocusChange?.invoke(false)
            }

            if (insidePullOutPicker)
                Event("cmdBlockPullOutPicker", value = false).send()

            val time = seekBar.progress.progressToMs(msPlacesAccuracy) + min
            log("Time picker update final to $time")

            // Unlike the numeric pickers, this sends no separate done=false on release; the text
            // update and the done=true call are posted together.
            runOnUi {
                tvValue?.text = if (formatReferenceTime != null)
                    time.formatTime(formatReferenceTime(), placesAfterSeconds = msPlacesAccuracy.places)
                else
                    time.formatTime(placesAfterSeconds = msPlacesAccuracy.places)

                listener(time, true)
            }
        }
    })

    return watcher
}

/**
 * Integer picker with progress = value − min. With min −10 and max 200, the SeekBar max is 210 and
 * a current of 0 sits at progress 10.
 */
fun SeekBar.initValuePicker(
    tvValue: TextView? = null,
    min: Int = 0,
    max: Int = this.max,
    manualInputMax: Int = max,
    current: Int? = null,
    insidePullOutPicker: Boolean = false,
    updateFps: Int = DEFAULT_VALUE_UPDATE_FPS,
    contentDescription: String? = null,
    listener: (value: Int, done: Boolean) -> Unit
): TextWatcher? {
    var dragging = false

    if (contentDescription != null)
        this.contentDescription = contentDescription

    setOnSeekBarChangeListener(null) // Detach any previous listener while values are set programmatically
    this.max = max - min
    // Without `current`, the text and progress keep what they had.
    if (current != null) {
        tvValue?.text = formatNumber(current)
        progress = current - min
    }

    var watcher: TextWatcher? = null

    if (tvValue is EditText) {
        tvValue.inputType = InputType.TYPE_CLASS_NUMBER or if (min < 0) InputType.TYPE_NUMBER_FLAG_SIGNED else 0 // Positive numbers won't allow a minus sign

        // The listener fires only when formatNumber reproduces the typed text. A parsed value
        // below min reports min and leaves the slider alone.
        watcher = tvValue.addFormatter {
            // While dragging the lambda yields null and does no parsing.
            val s = if (!dragging) {
                val i = if (min < 0) {
                    // Allow negative numbers
                    it.toIntInRange(min, manualInputMax)
                } else {
                    it.toIntUpTo(manualInputMax)
                }

                val s = i?.let { formatNumber(it) }

                if (i != null && s == it) {
                    val value = if (i >= min) {
                        progress = i - min
                        i
                    } else
                        min

                    listener(value, true)
                }

                s
            } else
                null

            s
        }
        tvValue.setEditTextFocusListener(insidePullOutPicker)
    }

    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        var lastProgressChanged = 0L
        var lastUpdate = 0L

        private fun sendValueUpdate(value: Int, progressChanged: Long, done: Boolean) {
            log("Value picker update to $value (${progressChanged - lastUpdate}ms since last update)")
            lastUpdate = progressChanged
            listener(value, done)
        }

        // This picker has no ignore flag, so every programmatic progress change, including the
        // watcher's, reports done=true.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val progressChanged = System.currentTimeMillis()
            lastProgressChanged = progressChanged

            val value = progress + min

            if (fromUser || dragging) {
                tvValue?.clearFocus()
                tvValue?.text = formatNumber(value)

                // Same throttling as the one-decimal picker: at most one update per 1000 /
                // updateFps ms while dragging.
                if (updateFps <= 0 || progressChanged - lastUpdate >= 1000L / updateFps)
                    sendValueUpdate(value, progressChanged, false)
                else
                    runDelayed(1000L / updateFps) {
                        if (dragging && progressChanged == lastProgressChanged)
                            sendValueUpdate(value, progressChanged, false)
                    }
            } else
                sendValueUpdate(value, progressChanged, true)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            dragging = true
            tvValue?.hideKeyboard()

            if (insidePullOutPicker)
                Event("cmdBlockPullOutPicker", value = true).send()
        }

        // Release reports done=false at once, then after one update interval rewrites the text and
        // reports done=true.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            dragging = false

            if (insidePullOutPicker)
                Event("cmdBlockPullOutPicker", value = false).send()

            val i = seekBar.progress + min
            log("Value picker update final to $i")
            listener(i, false)

            runDelayed(if (updateFps > 0) 1000L / updateFps else 0L) {
                tvValue?.text = formatNumber(i)
                listener(i, true)
            }
        }
    })

    return watcher
}
