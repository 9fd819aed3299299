/*
 * A bottom-sheet dialog lists addresses passed in as JSON arguments. The user can pick one, choose
 * the add-address row, or delete addresses on the server. The list is parsed in onCreate into
 * addresses, and every row reads from it. Deletions update the adapter, the list and the argument
 * JSON together. A pick posts a cmdAddressSelected event carrying the address, or null for the add
 * row, then dismisses. Closing without a pick only logs the event name.
 */
package com.dorderio.app.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.AppEnvironment
import com.dorderio.app.EventLogger
import com.dorderio.app.model.AddressAndOrder
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.handleError
import com.dorderio.core.base.dp
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerDialogFragment
import com.dorderio.core.util.ensureArguments
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.setBottomPadding
import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class AddressPicker : RecyclerDialogFragment<AddressAndOrder>() {

    override val name = "Address Picker"

    override val dialogType: DialogScreenFragment.Type get() = DialogScreenFragment.Type.SHEET

    private lateinit var addresses: MutableList<AddressAndOrder>

    /**
     * Read from argPreventDeletionOfAddressId, and 0 means no address is protected. A nonzero
     * value also switches the title to the billing-address text and hides that row's delete
     * button.
     */
    private var preventDeletionOfAddressId = 0L

    /**
     * Set before dismiss() so onDismiss can tell a pick apart from a cancel.
     */
    private var selectionMade = false

    override val layoutId: Int get() = R.layout.dialog_address_picker

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        (view?.findViewById<View>(R.id.tvTitle) as? TextView)?.setTextResource(
            if (preventDeletionOfAddressId != 0L)
                R.string.select_billing_address
            else
                R.string.select_delivery_address
        )

        recyclerView.setBottomPadding(14.dp)
    }

    // view type -2 is the "add address" item
    override fun getItemLayoutId(viewType: Int) =
        when (viewType) {
            -2 -> R.layout.item_address_add
            else -> R.layout.item_address
        }

    /**
     * Returns the same mutable list that the delete handler removes from.
     */
    override fun getItems() = addresses

    override val headerViewCount get() = 1

    override fun onCreateViewHolder(v: View, viewType: Int) = when (viewType) {
        -2 -> AddAddressViewHolder(v)
        else -> ViewHolder(v)
    }

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName by lazy<TextView>(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvName) }
        private val bDelete by lazy<View>(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.bDelete) }

        init {
            onClick(bDelete) { position ->
                val address = items[position]
                val id = address.id
                // Blocks deletion of the protected address even though bind already hides its
                // button. An address with a null id is never protected.
                if (id != null && id == preventDeletionOfAddressId)
                    return@onClick
                // 0 and 8 are the View.VISIBLE and View.GONE values, so the progress view shows
                // during the request and hides in the callback.
                setProgressVisibility(0)

                FirestarterK<JSONObject>(
                    path = "business/address/${address.id}",
                    serverUrl = AppEnvironment.serverUrl,
                    method = MethodType.DELETE
                ) { result ->
                    setProgressVisibility(8)
                    when (result.statusCode) {
                        // A 404 means the address is already gone on the server, so it is dropped
                        // locally just like a successful 204.
                        204, 404 -> {
                            this@AddressPicker.removeItem(address)
                            this@AddressPicker.addresses.remove(address)
                            // Rewrites argAddresses with the trimmed list, so a recreated dialog's
                            // onCreate does not bring the deleted address back.
                            ensureArguments(this@AddressPicker).putString(
                                "argAddresses",
                                gson.toJson(addresses, object : TypeToken<MutableList<AddressAndOrder>>() {}.type)
                            )
                        }
                        else -> this@AddressPicker.handleError()
                    }
                }
            }
        }

        override fun bind(position: Int, item: AddressAndOrder) {
            tvName.text = item.toString()
            // INVISIBLE keeps the button's space, so rows stay aligned.
            bDelete.visibility = if (item.id == preventDeletionOfAddressId) View.INVISIBLE else View.VISIBLE
        }
    }

    inner class AddAddressViewHolder(v: View) : AddItemViewHolder(v) {
        init {
            // A null address tells event receivers to add a new address instead of using an
            // existing one.
            v.setOnClickListener { selectAddress(null) }
        }
    }

    private fun selectAddress(address: AddressAndOrder?) {
        selectionMade = true
        Event("cmdAddressSelected", obj = address, flag = true).post()
        dismiss()
    }

    /**
     * The list comes only from the arguments, so there is no network load and nothing to do after
     * a refresh.
     */
    override val doInitialRefreshFromNetwork: Boolean get() = false
    override fun onItemsRefreshed() { }

    override fun onItemClick(v: View, position: Int) {
        selectAddress(items[position])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the argument is missing or parses to null.
        addresses = requireArguments().getString("argAddresses").fromJson<MutableList<AddressAndOrder>>()!!
        preventDeletionOfAddressId = requireArguments().getLong("argPreventDeletionOfAddressId")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (!selectionMade)
            // Logs only the event name, with no address, when the sheet closes without a
            // selection.
            EventLogger.logEvent("cmdAddressSelected")
    }
}
