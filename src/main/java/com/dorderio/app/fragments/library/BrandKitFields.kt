/*
 * Lists the brand-kit text fields the user has data for, and lets the user pick one to send to an
 * editor, edit it, or add a new one. User details come from Cache when the view is created, or
 * from UserRepository on refresh. getCache turns those details into the visible list, and setItems
 * then works out whether every top-level field is already present, which removes the add menu.
 * Picking a field sends either cmdTextChanged or cmdBrandKitElementSelected, depending on
 * argEditorReplaceText, and then closes the screen. An add request made before items load is held
 * in addFlow and carried out by setItems once items arrive.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.BrandKitTextItem
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.model.UserDetailsResponse
import com.dorderio.app.Screen
import com.dorderio.app.utilities.promptSignIn
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.hasLibrary
import com.dorderio.app.utilities.isLibraryFree
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.stringOf
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.FragmentUtils
import com.dorderio.core.util.launchMain
import com.dorderio.core.util.identifierOf
import com.dorderio.core.util.toast
import com.dorderio.core.util.createListDialogFragment
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

import javax.inject.Inject

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.launch

class BrandKitFields : HiltBrandKitFragment<BrandKitField>() {

    override val screen = Screen.BRAND_KIT_FIELDS
    /**
     * Replaced in onCreate from the argBrandKitContext argument. In a management context, a tap
     * edits the field instead of selecting its text.
     */
    private var context: BrandKitContext = BrandKitContext.libraryDefault()
    private var addFlow = false
    private var replaceText = false
    @Inject lateinit var userRepository: UserRepository
    /**
     * Null until loaded, and getCache returns an empty list while it is null. Edit and add
     * callbacks reload it from Cache.
     */
    private var userDetails: Map<String, Collection<String>>? = null
    /**
     * True when no top-level field is missing from the list. menuId then returns -2 instead of the
     * add menu.
     */
    private var isFull = false

    override fun setItems(items: Collection<BrandKitField>?) {
        super.setItems(items)

        if (items != null) {
            // Top-level fields minus the shown items leaves the ones that can still be added, and
            // an empty remainder means the list is full. Null items leave the previous value.
            isFull = BrandKitField.values().toList().filter { it.parentField == null }.minus(items).isEmpty()
        }

        // Invalidating the menu makes menuId be read again with the new isFull. A pending add is
        // resumed only once items exist, and both the flag and the argument are cleared so it runs
        // once.
        lifecycleScope.launchMain {
            activity?.invalidateOptionsMenu()

            if (items != null) {
                if (addFlow) {
                    addFlow = false

                    arguments?.remove("argAddFlow")
                    addNew()
                }
            }
        }
    }

    override fun onItemClick(v: View, position: Int) {
        val fieldId = items[position]
        if (context.isManagement())
            editField(fieldId, position)
        else if (checkBrandKitAccess(true)) {
            if (fieldId.hasSubFields) {
                // The options list is the parent value first, then each subfield value that is
                // neither null nor empty. For example, a parent "A" with subfield values "B", ""
                // and null gives ["A", "B"], and the dialog index picks from that list.
                val options = fieldId.subFields.mapNotNullTo(mutableListOf()) { fieldId -> fieldId.valueFrom(userDetails!!)?.takeIf { it.isNotEmpty() } }
                options.add(0, fieldId.valueFrom(userDetails!!)!!)
                showDialog(createListDialogFragment(this@BrandKitFields, fieldId.title, options) {
                    if (replaceText)
                        Event("cmdTextChanged", options[it], ignoreIfNoSubscribers = true).send()
                    else
                        Event("cmdBrandKitElementSelected", obj = BrandKitTextItem.fromText(options[it]), extra = context, extra2 = fieldId.key()).send()
                    close()
                })
            } else {
                // A field without subfields uses its own value. When that value is null, nothing
                // is sent and the screen stays open.
                fieldId.value?.let { s ->
                    if (replaceText)
                        Event("cmdTextChanged", s, ignoreIfNoSubscribers = true).send()
                    else
                        Event("cmdBrandKitElementSelected", obj = BrandKitTextItem.fromText(s), extra = context, extra2 = fieldId.key()).send()
                    close()
                }
            }
        }
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_brand_kit_field

    override val menuId: Int
        get() = if (!isFull) R.menu.add else -2

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        brandKit.fieldList.set(recyclerView)

        val m = dpToPx(4)
        recyclerView.setPadding(m, m, m, m)

        userDetails = Cache.userDetails()
    }

    override val doInitialRefreshFromNetwork: Boolean
        get() = isSignedIn && userDetails == null

    override fun refreshFromNetwork() {
        // When signed out, no fetch is made, and the list is rebuilt from whatever userDetails
        // already holds.
        if (!isSignedIn) {
            setItems(getCache())
            super.refreshFromNetwork()
        } else {
            (activity as? androidx.fragment.app.FragmentActivity)?.lifecycleScope?.launch {
                when (val result = userRepository.fetchUserDetails()) {
                    is UserDetailsResponse.Success -> {
                        userDetails = result.details
                        setItems(getCache())
                        super.refreshFromNetwork()
                    }
                    else -> {
                        super.refreshFromNetwork()

                        // On failure, the error is shown only while the screen is visible.
                        if (isVisibleToUser)
                            showNetworkError()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments?.containsKey("argBrandKitContext") == true)
            // The int argument is used as an index into BrandKitContext.values().
            context = BrandKitContext.values()[FragmentUtils.argumentsOf(this).getInt("argBrandKitContext")]

        addFlow = arguments?.getBoolean("argAddFlow") == true
        replaceText = arguments?.getBoolean("argEditorReplaceText") == true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        brandKit.fieldList.button.add.set(menu.findItem(R.id.add))
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.add -> {
            // If items are not loaded yet, the add is postponed by setting addFlow, and setItems
            // opens the dialog later.
            val hasAccess = itemsLoaded
            if (!hasAccess)
                addFlow = true
            else if (doInitialRefreshFromNetwork) {
                // A signed-in user without details gets them fetched first, so the add dialog and
                // later edits see current data.
                showProgress()
                // Load the user details before offering fields to add
                (activity as? androidx.fragment.app.FragmentActivity)?.lifecycleScope?.launch {
                    when (val result = userRepository.fetchUserDetails()) {
                        is UserDetailsResponse.Success -> {
                            userDetails = result.details
                            super.refreshFromNetwork()
                            // Items are set before addNew so that fields already shown are left
                            // out of the choices.
                            setItems(getCache())
                            addNew()
                        }
                        else -> {
                            super.refreshFromNetwork()
                            showNetworkError()
                        }
                    }
                }
            } else
                addNew()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    private fun addNew() {
        // The same subtraction as in setItems. The dialog's index maps straight into toAdd.
        val toAdd = BrandKitField.values().toList().filter { it.parentField == null }.minus(items)
        showDialog(createListDialogFragment(this@BrandKitFields, stringOf(R.string.add_new), toAdd.map { it.title }) {
            val field = toAdd[it]

            if (checkBrandKitAccess()) {
                // After the field is added, details are reloaded and the field is inserted at its
                // index in getCache's order. Scrolling then adds headerCount to that index to
                // reach the row.
                field.add(activity ?: return@createListDialogFragment) {
                    userDetails = Cache.userDetails()
                    val i = getCache().indexOf(field)
                    addItems(i, listOf(field))
                    val position = i + headerCount
                    scrollToPosition(position, 0)
                }
            }
        })
    }

    override fun onItemLongClick(v: View, position: Int) {
        val fieldId = items[position]
        editField(fieldId, position)
    }

    /**
     * The signed-out free-library case is checked before hasLibrary and prompts sign-in. Any other
     * case without the library shows a toast and opens the upgrade screen labelled "Use <name>" or
     * "Add <name>".
     */
    private fun checkBrandKitAccess(toUseExistingContent: Boolean = false) = when {
        !isSignedIn && isLibraryFree() -> false.also { promptSignIn() }
        hasLibrary() -> true
        else -> false.also {
            toast(R.string.upgrade_now_to_unlock_brand_kit)
            activity.openUpgrade("${if (toUseExistingContent) "Use" else "Add"} $name")
        }
    }

    /**
     * Keeps enum order, and a field whose value is null for these details is left out.
     */
    override fun getCache() =
        userDetails?.let { userDetails ->
            // Only show fields with data in the field list
            BrandKitField.values().toList().filter { it.parentField == null && it.valueFrom(userDetails) != null }
        } ?: emptyList()

    private fun editField(fieldId: BrandKitField, position: Int) {
        activity?.let { activity ->
            fieldId.edit(activity, fieldId.valueFrom(userDetails!!)) {
                userDetails = Cache.userDetails()
                notifyItemChanged(position)
            }
        }
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<BrandKitField>.ItemViewHolder = ViewHolder(v)

    private inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val tvTitle: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvTitle) }
        private val tvContent: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvContent) }

        override fun bind(position: Int, item: BrandKitField) {
            // The field's key is used when it is not empty, otherwise identifierOf(item).
            brandKit.fieldList.button.set(itemView, item.key().takeIf { it.isNotEmpty() } ?: identifierOf(item))
            tvTitle.text = item.title
            // Clears the content text while details are not loaded.
            tvContent.text = userDetails?.let { item.valueFrom(it) }
        }
    }
}
