/*
 * Shows a date picker and a time picker from one layout and reports the chosen day and time on OK.
 * restoreState sets the pickers from the arguments. The OK handler reads both pickers and calls
 * the date listener first, then the time listener. Each listener is resolved at tap time, so one
 * registered through registerListener wins over any found on the screen.
 */
package com.dorderio.app.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R
import java.util.Calendar

/**
 * Picks a day and a time ("argDateTime", shown first; the day between "argMinDateTime" and
 * "argMaxDateTime", all in milliseconds). On OK the day goes to the date listener, then the time to
 * the time listener: those registered, else the screen under the dialog that listens for them.
 */
class DateTimePicker : DialogScreenFragment(), DateTimeListenerRegistrar {
    override val layoutResId = R.layout.dialog_date_time_picker
    override val screenName = "Date Time Picker"

    private var dateListener: DatePickerDialog.OnDateSetListener? = null
    private var timeListener: TimePickerDialog.OnTimeSetListener? = null

    override fun registerListener(dateListener: DatePickerDialog.OnDateSetListener?, timeListener: TimePickerDialog.OnTimeSetListener?) {
        this.dateListener = dateListener
        this.timeListener = timeListener
    }

    /**
     * Picks a listener in this order: the registered one, the parent fragment, the first fragment
     * of the activity that implements L, then the activity itself. With none found it returns
     * null, and that callback is skipped; reified L is what makes the runtime type checks work.
     */
    private inline fun <reified L> listener(registered: L?): L? =
        registered ?: parentFragment as? L ?: activity?.supportFragmentManager?.fragments?.firstOrNull { it is L } as? L ?: activity as? L

    override fun configureAlert(builder: AlertDialog.Builder) {
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            val datePicker = view?.findViewById<DatePicker>(R.id.datePicker) ?: return@setPositiveButton
            val timePicker = view?.findViewById<TimePicker>(R.id.timePicker) ?: return@setPositiveButton
            // The month is zero-based as DatePicker gives it, the same as Calendar.MONTH, so a
            // listener building a Calendar can pass it straight through.
            listener(dateListener)?.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
            listener(timeListener)?.onTimeSet(timePicker, timePicker.hour, timePicker.minute)
        }
        builder.setNegativeButton(android.R.string.cancel, null)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        val args = arguments ?: Bundle()
        // With no "argDateTime", the default is the calendar's own current time, so the pickers
        // open on now.
        val time = Calendar.getInstance().apply { timeInMillis = args.getLong("argDateTime", timeInMillis) }
        view?.findViewById<DatePicker>(R.id.datePicker)?.apply {
            // A zero or missing bound leaves the picker's own limit in place, so these only take
            // effect when they are non-zero.
            args.getLong("argMinDateTime").takeIf { it != 0L }?.let { minDate = it }
            args.getLong("argMaxDateTime").takeIf { it != 0L }?.let { maxDate = it }
            // Seeds the pickers only on first creation; after a recreation they keep what the user
            // had already picked.
            if (savedInstanceState == null)
                updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH))
        }
        view?.findViewById<TimePicker>(R.id.timePicker)?.takeIf { savedInstanceState == null }?.apply {
            hour = time.get(Calendar.HOUR_OF_DAY)
            minute = time.get(Calendar.MINUTE)
        }
    }
}
