/*
 * Lets the user choose which social accounts a post is scheduled to, and hands the choice back to
 * the caller as JSON. The chosen accounts live in `targets`. That set is seeded in onCreate,
 * written to saved state, and written to the result extra in finish. The list shows the post's own
 * targets plus availableSocialTargets(), kept only if schedulable. Row clicks toggle membership in
 * the set, and the view holder draws each row's checkmark from that same set. A
 * cmdSocialTargetsAddedOrUpdated event adds accounts to both the set and the list.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.PostItem
import com.dorderio.app.model.SchedulePost
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.applyColor
import com.dorderio.app.utilities.availableSocialTargets
import com.dorderio.app.utilities.test.socialAccounts
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.color
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.gson
import com.dorderio.core.base.iconColor
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.KeyedCropTransform
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.drawable
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.okButton
import com.dorderio.core.util.setBackgroundCompat
import com.dorderio.core.util.setPlaceholder
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.tintDrawable
import com.dorderio.core.util.toJsonString
import com.dorderio.pdf.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.pspdfkit.R as PspdfkitR
import java.util.concurrent.CancellationException
import kotlin.LazyThreadSafetyMode

class SocialTargetPickerActivity : RecyclerActivity<SchedulePost>() {
    companion object {
        const val TARGETS = "TARGETS"
    }

    private var scheduledPost: PostItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both scheduledPost and targets are filled before super.onCreate, so base-class setup
        // that reads them already sees their values.
        scheduledPost = intent.extras?.getString("item")?.parseExtra<PostItem>()

        // Saved state wins over the intent extra. If both are missing, or parseExtra returns null
        // for bad JSON, the selection starts empty.
        targets.addAll(savedInstanceState?.getString(TARGETS)?.parseExtra<Set<SchedulePost>>() ?: intent.extras?.getString(TARGETS)?.parseExtra<Collection<SchedulePost>>() ?: emptySet())
        super.onCreate(savedInstanceState)

        setTitle(R.string.social_accounts)

        // Runs only on first creation. After recreation savedInstanceState is non-null and the
        // screen is not replaced again.
        if (savedInstanceState == null)
            replaceScreen(Screen.NETWORK_PICKER, PspdfkitR.id.container)
    }

    // Parses the JSON; on a duplicate key error it re-parses generically to drop the duplicates and tries again
    private inline fun <reified T> String.parseExtra(): T? {
        // Because T is reified, the TypeToken keeps the full generic type, such as
        // Set<SchedulePost>, rather than an erased one.
        val type = object : TypeToken<T>() {}.type
        return try {
            gson.fromJson<T>(this, type)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Only a JsonSyntaxException whose message mentions a duplicate key gets the retry.
            // Every other failure is reported and gives null.
            if (t is JsonSyntaxException && t.message?.contains("duplicate key") == true) {
                ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", t)
                try {
                    // The string is first read into plain maps and lists, then written back to
                    // JSON. That JSON is decoded into T with defaultGson rather than gson. A null
                    // first read makes the whole result null.
                    gson.fromJson(this, object : TypeToken<Any>() {})?.toJsonString()?.let { defaultGson.fromJson<T>(it, type) }
                } catch (e: CancellationException) {
                    throw e
                } catch (t2: Throwable) {
                    // If the retry also fails, the error is reported with the raw string, and null
                    // is returned.
                    ErrorReporter.report(Exception("Extra $type cannot be deserialized from $this", t2))
                    null
                }
            } else {
                ErrorReporter.report(Exception("Extra $type cannot be deserialized from $this", t))
                null
            }
        }
    }

    override val layoutId: Int get() = R.layout.activity_social_target_picker

    private val tvSelectedAccounts: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tvSelectedAccounts) }
    private val tvMoreOptions: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tvMoreOptions) }

    /**
     * Membership follows SchedulePost equality, so equal entries collapse into one. Rows are shown
     * as selected exactly when their item is in this set.
     */
    private val targets = mutableSetOf<SchedulePost>()

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        socialAccounts.socialAccountList.set(recyclerView)
    }

    /**
     * There is no network load. Items come only from getInitialItems and from events.
     */
    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written as a Set type to match the Set<SchedulePost> read in onCreate when state is
        // restored.
        val itemsAsString = gson.toJson(targets, object : TypeToken<Set<SchedulePost>>() {}.type)
        outState.putString(TARGETS, itemsAsString)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is re-sent as an Event, with the request code in number, the
        // result code in item and the intent in extra.
        Event("cmdSchedulerOnActivityResult", number = requestCode, item = resultCode, extra = data).send()
    }

    /**
     * The post's targets come first, then the available ones. For example, post {A, B} plus
     * available {B, C} gives A, B, C, with B appearing once if the two are equal. Entries whose
     * app is not schedulable are then dropped.
     */
    override fun getInitialItems() = (scheduledPost?.targets ?: mutableSetOf()).plus(availableSocialTargets()).toList().filter { it.app.isSchedulable }

    override fun refreshFromNetwork() {
    }

    override val showEmptyView: Boolean get() = false

    override fun getItemLayoutId(viewType: Int) = R.layout.item_social_page_full

    override val notifyDataSetChangedOnResumeWithoutRefresh: Boolean get() = false

    override fun onItemClick(v: View, position: Int) {
        val item = itemList[position]
        // LinkedIn pages can never be added; tapping one only shows the dialog. A LinkedIn page
        // that was preselected can still be removed, because this check guards only the add path.
        if (item !in targets) {
            if (item.app == App.LINKEDIN && item.isPage) {
                alertCompat(R.string.since_march_2019_linkedin_does_not_allow_third_parties_etc, R.string.sorry) {
                    okButton {}
                    Analytics.track("LinkedIn company page blocked")
                }.showSafely()
            } else
                targets += item
        } else
            targets -= item

        // Rebinds the row so ivSelected reflects the new membership.
        notifyItemChanged(position)
    }

    override fun setItems(items: Collection<SchedulePost>?) {
        super.setItems(items)

        // The visibility change runs in lifecycleScope, after setItems returns. The whole section
        // is hidden when the list is empty and shown otherwise.
        lifecycleScope.launchSafely {
            if (isEmpty()) {
                tvSelectedAccounts.visibility = View.GONE
                tvMoreOptions.visibility = View.GONE
                recyclerView.visibility = View.GONE
            } else {
                tvSelectedAccounts.visibility = View.VISIBLE
                tvMoreOptions.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
            }
            recyclerView.requestLayout()
        }
    }

    override fun finish() {
        val resultData = Intent()
        // The selection is returned on every finish, including a back press, and the result is
        // always RESULT_OK.
        val json = gson.toJson(targets, object : TypeToken<MutableSet<SchedulePost>>() {}.type)
        resultData.putExtra(TARGETS, json)
        setResult(Activity.RESULT_OK, resultData)
        super.finish()
    }

    override fun isItemSelected(position: Int) = itemList[position] in targets

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdSocialTargetsAddedOrUpdated" -> {
                @Suppress("UNCHECKED_CAST")
                val selectedTargets = event.item as List<SchedulePost>
                @Suppress("UNCHECKED_CAST")
                val unselectableTargets = event.extra as List<SchedulePost>

                // Both lists join the selection. Unselectable entries are only refreshed in place
                // by equality, while selected entries are appended as new rows by addItems.
                targets += selectedTargets
                targets += unselectableTargets

                unselectableTargets.forEach { target ->
                    updateItem(target) { it == target }
                }

                // If the list was empty and hidden, the section is shown again once selected
                // entries arrive.
                if (isEmpty() && selectedTargets.isNotEmpty()) {
                    tvSelectedAccounts.visibility = View.VISIBLE
                    tvMoreOptions.visibility = View.VISIBLE
                    recyclerView.visibility = View.VISIBLE
                }

                addItems(selectedTargets)

                recyclerView.requestLayout()
            }
        }
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerActivity<SchedulePost>.BaseViewHolder = ViewHolder(v)

    inner class ViewHolder(v: View) : BaseViewHolder(v) {
        private val ivImage: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivImage) }
        private val tvName: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvName) }
        private val ivNetwork: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivNetwork) }
        val tvNetwork: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvNetwork) }
        val ivSelected: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<ImageView>(R.id.ivSelected) }

        override fun bind(position: Int, item: SchedulePost) {
            // The checkmark is driven only by targets, so onItemClick and the event handler must
            // call notifyItemChanged or updateItem for it to change.
            ivSelected.visibility = if (item in targets) View.VISIBLE else View.GONE

            // Apps with pages or profiles show the account avatar and name. Any other app is shown
            // as a reminders entry, with a tinted bell icon and a fixed label.
            if (item.app.hasPages || item.app.hasProfiles) {
                loadImage(item.imageUrl, ivImage, modification = { it.fit().centerCrop().transform(KeyedCropTransform("network")).setPlaceholder(R.drawable.avatar_placeholder_circle) })
                tvName.text = item.name
            } else {
                // The image is cleared before the bell is set, so a load started for an earlier
                // item bound to this holder does not replace it.
                clearImage(ivImage)
                ivImage.setImageDrawable(tintDrawable(this@SocialTargetPickerActivity.drawable(R.drawable.ic_notifications_24dp), this@SocialTargetPickerActivity.iconColor))
                tvName.setTextResource(R.string.reminders)
            }

            ivNetwork.setImageResource(item.app.iconRes)
            // Facebook gets a solid circle and other apps a stroked one. That background is then
            // tinted with the app's colour.
            ivNetwork.setBackgroundCompat(if (item.app == App.FACEBOOK) R.drawable.solid_circle_black else R.drawable.solid_circle_black_stroke)
            ivNetwork.background.applyColor(itemView.context.color(item.app.colorRes), 0, itemView.context, true)

            // Facebook pages show a fixed label. Every other account shows its own description.
            if (item.app == App.FACEBOOK && item.isPage) {
                tvNetwork.setTextResource(R.string.facebook_page)
            } else {
                tvNetwork.text = item.description
            }
        }
    }
}
