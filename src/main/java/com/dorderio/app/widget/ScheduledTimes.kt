/*
 * Shows an editable, ascending list of up to 20 Calendar send times and keeps two copies of it.
 * The adapter's `list` drives the rows; the private `times` is restored from state or arguments,
 * saved back as strings and used for spacing checks. A click fills the shared `time` Calendar and
 * opens the date-time picker, onDateSet and onTimeSet write into that Calendar, and validateTime
 * accepts or restores it. Accepted times go into both lists in sorted position and are announced
 * as Events, and a delete removes the same position from both.
 */
package com.dorderio.app.widget

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.PostItem
import com.dorderio.app.utilities.isDebugBuild
import com.dorderio.app.utilities.test.scheduler
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.quantityString
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.bind
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.launch
import com.dorderio.core.util.postCount
import com.dorderio.core.util.toast
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import org.threeten.bp.LocalDate
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ScheduledTimes : RecyclerScreenFragment<Calendar>(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    companion object {
        /**
         * Row cap: setupAddButton hides the add button once the adapter list holds this many
         * entries.
         */
        private const val MAX_TIMES = 20
        /**
         * Minimum gap in hours between neighbouring times; the error toasts show it as 2 × 60 =
         * 120 minutes.
         */
        private const val MIN_HOURS_INTERVAL = 2
    }

    override val screen: Screen = Screen.SCHEDULED_TIMES

    override val layoutId: Int
        get() = R.layout.fragment_scheduled_times

    override val showEmptyView: Boolean
        get() = false

    override fun getItemLayoutId(viewType: Int) = R.layout.item_scheduled_time

    /**
     * Kept ascending by the sorted inserts in onTimeSet; validateTime's findLast/find depend on
     * that order to reach the nearest earlier and later neighbours.
     */
    private val times: MutableList<Calendar> = ArrayList()

    /**
     * Plural count used for every row's label.
     */
    private var posts = 1
    /**
     * -1 means the picker is adding a new time; otherwise it is the adapter position of the row
     * being edited.
     */
    private var editingPosition = -1
    private val bAdd: View? by ViewProperty(this, R.id.bAdd, true)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        scheduler.timeList.set(recyclerView)
        scheduler.button.addDayAndHour.set(bAdd)

        bAdd?.setOnClickListener(::onAddClick)
    }

    override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

    override fun setItems(items: Collection<Calendar>?) {
        super.setItems(items)

        // Runs the button update as a coroutine in the fragment's lifecycle scope instead of
        // directly inside setItems.
        lifecycleScope.launch {
            setupAddButton()
        }
    }

    override fun add(position: Int, item: Calendar) {
        super.add(position, item)

        // bAdd and recyclerView belong to the view, so the refresh is skipped while the fragment
        // is not attached.
        if (isAttached()) {
            setupAddButton()
            recyclerView.requestLayout()
        }
    }

    override fun remove(position: Int): Calendar? {
        val removed = super.remove(position)

        if (removed != null && isAttached()) {
            setupAddButton()
            recyclerView.requestLayout()
        }

        return removed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        posts = postCount()
        dateSelectedInCalendar = arguments?.getSerializable("DATE") as? LocalDate

        // Saved state takes precedence over arguments, so times changed before recreation aren't
        // replaced by the initial ones.
        val timeStrings = (savedInstanceState ?: arguments)?.getStringArray("TIMES")

        if (timeStrings != null)
            times.addAll(
                timeStrings.map { s ->
                    Calendar.getInstance().apply {
                        // The !! makes a null parse result throw instead of adding an empty time.
                        time = DateSerialization.dateFormat.parse(s)!!
                    }
                }
            )
    }

    /**
     * Shared by the click handlers and both picker callbacks; when editing it is the very object
     * held in list, so picker changes mutate that row in place.
     */
    private var time: Calendar? = null
    private var dateSelectedInCalendar: LocalDate? = null

    private fun onAddClick(v: View) {
        time = Calendar.getInstance().apply {
            // Start value example: with the last time at 14:00 the picker opens at 16:00; with no
            // times and a future selected date it opens on that date at the current clock time;
            // otherwise it opens 20 minutes from now.
            val next = times.lastOrNull()
            if (next != null) {
                timeInMillis = next.timeInMillis
                add(Calendar.HOUR_OF_DAY, +MIN_HOURS_INTERVAL)
            } else {
                dateSelectedInCalendar.takeIf { it?.isAfter(LocalDate.now()) == true }?.let { date ->
                    set(Calendar.YEAR, date.year)
                    set(Calendar.DAY_OF_YEAR, date.dayOfYear)
                } ?: run {
                    add(Calendar.MINUTE, +20) // min
                }

                PostItem.adjust(this)
            }
        }

        editingPosition = -1
        // Picker bounds run from now to two months ahead, matching validateTime's limit when no
        // later neighbour exists.
        toolbarActivity?.showDialog(
            DialogScreen.DATE_TIME_PICKER.create().withArgs(
                "argDateTime" to time!!.timeInMillis,
                "argMinDateTime" to System.currentTimeMillis(),
                "argMaxDateTime" to Calendar.getInstance().apply { add(Calendar.MONTH, 2) }.timeInMillis
            )
        )
    }

    override fun onItemClick(v: View, position: Int) {
        time = list[position]

        // Past times cannot be edited, so the click does nothing for them.
        if (time!!.after(Calendar.getInstance())) {
            editingPosition = position
            toolbarActivity?.showDialog(
                DialogScreen.DATE_TIME_PICKER.create().withArgs(
                    "argDateTime" to time!!.timeInMillis,
                    "argMinDateTime" to System.currentTimeMillis(),
                    "argMaxDateTime" to Calendar.getInstance().apply { add(Calendar.MONTH, 2) }.timeInMillis
                )
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putStringArray("TIMES", times.map { DateSerialization.dateFormat.format(it.time) }.toTypedArray())
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
        time?.apply {
            set(year, month, day)

            if (validateTime(this))
                // Only an edited row is refreshed here and no error is shown; a new time is
                // committed in onTimeSet.
                editingPosition.takeIf { it > -1 }?.let(::notifyItemChanged)
        }
    }

    override fun onTimeSet(v: TimePicker?, hour: Int, minute: Int) {
        time?.apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)

            if (validateTime(this, true)) {
                if (editingPosition > -1) {
                    notifyItemChanged(editingPosition)

                    // The edited Calendar is the same object already in the list, so only the row
                    // is redrawn and its index in times is reported.
                    Event("cmdScheduledTimeEdited",
                        position = times.indexOf(this),
                        data = this
                    ).post()
                } else {
                    // Sorted insert: with rows at 09:00 and 15:00, a new 12:00 lands at index 1;
                    // if no row is later it is appended at list.size.
                    val indexInUi = list.indexOfFirst { it.after(this@apply) }.takeIf { it > -1 } ?: list.size

                    add(indexInUi, this)

                    val indexInParent = times.indexOfFirst { it.after(this@apply) }.takeIf { it > -1 } ?: times.size

                    times.add(indexInParent, this)

                    Event("cmdScheduledTimeAdded",
                        position = indexInParent,
                        data = this
                    ).post()
                }
            }
        }
    }

    inner class ViewHolder(v: View) : RecyclerScreenFragment<Calendar>.ItemViewHolder(v) {
        private val bDelete by bind<View>(R.id.bDelete)
        private val tvLabel by bind<TextView>(R.id.tvLabel)
        private val tvTime by bind<TextView>(R.id.tvTime)

        init {
            scheduler.cell.delete.set(bDelete)

            // The same position is removed from times and from the adapter; the event is posted
            // only if the adapter returned an item.
            onClick(bDelete) { position ->
                times.removeAt(position)
                val removed = remove(position)

                if (removed != null) {
                    Event("cmdScheduledTimeRemoved",
                        position = position,
                        data = removed
                    ).post()
                }
            }
        }

        override fun bind(position: Int, item: Calendar) {
            tvLabel.text = quantityString(R.plurals.p_your_posts_will_be_sent_on, posts)
            tvTime.text = PostItem.formatTime(item.time, true)
            // INVISIBLE hides delete for past times while keeping its layout space.
            bDelete.visibility = if (item.after(Calendar.getInstance())) View.VISIBLE else View.INVISIBLE
        }
    }

    // Keeps the time at least MIN_HOURS_INTERVAL hours away from its neighbours; restores it and returns false otherwise
    private fun validateTime(time: Calendar, showError: Boolean = false): Boolean {
        var valid = true
        PostItem.checkLater(time)
        val originalTime = time.timeInMillis
        val earliestTime = Calendar.getInstance()
        val latestTime = Calendar.getInstance()

        // Example: times [10:00, 16:00] and a new 12:30 give earliest 12:00 and latest 14:00, so
        // it passes; 11:00 would fail the earliest check.
        val lowerBound = times.findLast { it.before(time) }
        lowerBound?.let {
            earliestTime.timeInMillis = it.timeInMillis
            earliestTime.add(Calendar.HOUR_OF_DAY, +MIN_HOURS_INTERVAL)

            PostItem.checkLater(earliestTime)
        } ?: run {
            // Debug builds drop the 20-minute lead for a first time.
            if (!isDebugBuild)
                earliestTime.add(Calendar.MINUTE, 20)

            PostItem.adjust(earliestTime)
        }

        val upperBound = times.find { it.after(time) }
        upperBound?.let {
            latestTime.timeInMillis = it.timeInMillis
            latestTime.add(Calendar.HOUR_OF_DAY, -MIN_HOURS_INTERVAL)

            PostItem.adjust(latestTime)
        } ?: run {
            latestTime.add(Calendar.MONTH, +2)

            PostItem.checkLater(latestTime)
        }

        if (time.before(earliestTime)) {
            valid = false

            time.apply {
                set(Calendar.HOUR_OF_DAY, earliestTime[Calendar.HOUR_OF_DAY])
                set(Calendar.MINUTE, earliestTime[Calendar.MINUTE])
                PostItem.adjust(time)
            }

            if (showError)
                // Shows 120 minutes when the limit came from an earlier neighbour, or 20 when it
                // came from the current time.
                toast(quantityString(R.plurals.p_please_select_a_time_at_least_d_minutes_from_now, if (lowerBound != null) TimeUnit.HOURS.toMinutes(MIN_HOURS_INTERVAL.toLong()).toInt() else 20))
        }

        // A time equal to the latest bound also fails, so the gap to a later neighbour must be
        // strictly more than the limit.
        if (!time.before(latestTime)) {
            valid = false

            time.apply {
                set(Calendar.HOUR_OF_DAY, latestTime[Calendar.HOUR_OF_DAY])
                set(Calendar.MINUTE, latestTime[Calendar.MINUTE])
            }

            if (showError) {
                if (upperBound != null)
                    toast(quantityString(R.plurals.p_please_select_a_time_at_least_d_minutes_from_now, TimeUnit.HOURS.toMinutes(MIN_HOURS_INTERVAL.toLong()).toInt()))
                else
                    toast(formattedString(R.string.cannot_schedule_more_than_d_months_in_the_future, 2))
            }
        }

        if (!valid)
            // Any failure puts the caller's Calendar back to its value on entry, which also
            // overwrites the hour and minute set above.
            time.timeInMillis = originalTime

        return valid
    }

    fun onListEmpty() {}

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    private fun setupAddButton() {
        // Counts adapter rows rather than times.
        bAdd?.visibility = if (list.size < MAX_TIMES) View.VISIBLE else View.GONE
    }

    fun getTodayTimes(): List<Calendar> {
        val now = Calendar.getInstance()
        // Filters times by PostItem.isSameDay against the current moment; an empty result is
        // returned when none match.
        return times.filter { PostItem.isSameDay(it.time, now) }
    }
}
