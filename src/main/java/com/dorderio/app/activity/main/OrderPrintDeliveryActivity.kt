/*
 * Shows the shipping methods of a print order as a horizontal list, keeps one of them selected,
 * and opens the payment screen for the chosen method. Loading starts in loadInitialData, which
 * either fills the list from the selected address or waits for an address to load.
 * updateShippingMethods picks the selection and hands the list to setItems. The ViewHolder draws
 * each method, and clicks move the selection. proceedToPayment turns the method into a string map
 * for analytics, then passes the order, address and method as JSON to the payment activity.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.AddressAndOrder
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.currencyFormatter
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.base.getQuantityString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import kotlin.LazyThreadSafetyMode

@StabilityInferred(parameters = 1)
class OrderPrintDeliveryActivity : OrderPrintAddressActivity() {

    /**
     * Draws one shipping method card: its selected state, title, price and delivery time range.
     */
    inner class ViewHolder(v: View) : RecyclerActivity<ShippingMethod>.ViewHolder(v) {
        val tvShipping: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvShipping) }
        private val tvShippingPrice: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvShippingPrice) }
        private val tvShippingTime: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvShippingTime) }

        override fun bind(position: Int, item: ShippingMethod) {
            val shippingMethods = getShippingMethods()
            // Size the card to a share of the list width once the list has been laid out
            onLaidOut {
                // Only the card whose position equals currentPosition() is resized, and other
                // cards keep their inflated width.
                if (position == currentPosition()) {
                    val lp = itemView.layoutParams as? ViewGroup.MarginLayoutParams
                    if (lp != null) {
                        // The inner list width is scaled by the fraction, then margins are
                        // removed: with width 1000, no padding, three methods and margins 8+8, the
                        // result is 428 - 16 = 412. With two or fewer methods it would be 500 - 16
                        // = 484.
                        val fraction = if (shippingMethods.size > 2) 0.42857143f else 0.5f
                        lp.width = ((width - paddingLeft - paddingRight) * fraction).toInt() - lp.leftMargin - lp.rightMargin
                        itemView.requestLayout()
                    }
                }
            }

            itemView.isSelected = item == this@OrderPrintDeliveryActivity.selectedShippingMethod
            tvShipping.text = item.title
            // A missing price is shown as zero in the order's currency.
            tvShippingPrice.text = currencyFormatter(printOrder.currencyInfo?.currencyCode).format(item.price ?: 0.0)
            // The plural count is the maximum days, and each bound falls back to the other:
            // minDays 3 with no maxDays shows 3 to 3 days, and neither gives 0.
            tvShippingTime.text = getQuantityString(
                R.plurals.p_get_it_in_d2_to_d1_business_days,
                item.maxDays ?: item.minDays ?: 0,
                item.minDays ?: item.maxDays ?: 0
            )
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_order_print_delivery

    override fun getItemLayoutId(viewType: Int) = R.layout.item_shipping_method
    override val emptyItemLayoutId: Int
        get() = R.layout.item_shipping_method_empty

    override val emptyViewTextId: Int
        get() = R.string.to_see_shipping_costs_please_add_your_delivery_address

    /**
     * Does nothing, so data changes cause no extra work on this screen.
     */
    override fun onDataChanged() {}

    /**
     * Gives an empty list when the order has no options or no shipping methods.
     */
    override fun getShippingMethods(): List<ShippingMethod> = printOrder.options?.shippingMethods ?: emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tracked only on first creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null)
            Analytics.trackScreen("Order print delivery")
    }

    override fun createViewHolder(v: View, i: Int): RecyclerActivity<ShippingMethod>.ViewHolder = ViewHolder(v)

    /**
     * Keeps the manager set up by the superclass and only makes it horizontal when it is a
     * LinearLayoutManager.
     */
    override fun setupLayoutManager() {
        super.setupLayoutManager()
        (layoutManager as? LinearLayoutManager)?.orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun isItemSelected(position: Int) = items[position] == selectedShippingMethod

    /**
     * Tapping the method that is already selected does nothing. Otherwise the old card is
     * deselected before the new one is selected and the change is reported.
     */
    override fun onItemClick(v: View, i: Int) {
        val m = items[i]
        val previous = selectedShippingMethod

        if (previous != m) {
            selectedShippingMethod = items[i]
            if (previous != null)
                deselect(previous)

            selectAt(i)
            onShippingMethodChanged()
        }
    }

    override fun proceedToPayment(address: AddressAndOrder, shippingMethod: ShippingMethod) {
        val json = shippingMethod.toJson()
        val type: Type = StringMapTypeToken().type
        val map = try {
            gson.fromJson<MutableMap<String, String>>(json, type)
        } catch (e: Throwable) {
            if (e is CancellationException)
                throw e

            // On a duplicate-key error the JSON is parsed as a generic object, written back to
            // JSON and parsed again as a string map. Any other failure is reported and gives a
            // null map.
            if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                try {
                    gson.fromJson(json, ObjectTypeToken())?.toJson()?.let { gson.fromJson<MutableMap<String, String>>(it, type) }
                } catch (e: Throwable) {
                    if (e is CancellationException)
                        throw e

                    ErrorReporter.logThrowable(Exception("$type cannot be deserialized from $json", e))

                    null
                }
            } else {
                ErrorReporter.logThrowable(Exception("$type cannot be deserialized from $json", e))

                null
            }
        }
        // The promise_uid entry is dropped before tracking. A failed conversion sends a single
        // deserialization_error entry instead.
        Analytics.track(
            "Print with shipping",
            map?.also { it.remove("promise_uid") } ?: mapOf(
                "method" to "deserialization_error"
            )
        )
        startActivityForResult(
            newIntentForClass(
                this,
                OrderPrintPaymentActivity::class.java,
                "argPrintOrder" to printOrder.toJson(),
                "argPrintAddress" to address.toJson(),
                "argPrintShippingMethod" to shippingMethod.toJson()
            ),
            9002
        )
    }

    override fun onAddressLoaded(address: AddressAndOrder?, fromUserAction: Boolean) {}

    /**
     * The current selection is kept if the new list still contains it. Otherwise the first method
     * matching it is taken, else the cheapest one. With prices 5.0, null and 3.5, the 3.5 method
     * wins because a null price counts as Double.MAX_VALUE. An empty list leaves nothing selected.
     */
    override fun updateShippingMethods(address: AddressAndOrder?) {
        val list = getShippingMethods()
        selectedShippingMethod = when {
            selectedShippingMethod != null && list.any { it == selectedShippingMethod } -> selectedShippingMethod
            else -> list.firstOrNull { it.matches(selectedShippingMethod) } ?: list.minByOrNull { it.price ?: Double.MAX_VALUE }
        }

        setItems(list)
    }

    /**
     * One address serves as both shipping and billing address, and a null address clears both ids.
     */
    override fun PrintOrder.applyAddressToOrder(address: AddressAndOrder?) {
        shippingAddressId = address?.id
        billingAddressId = address?.id
    }

    override fun loadInitialData(savedInstanceState: Bundle?) {
        super.loadInitialData(savedInstanceState)

        // Wait for address info
        selectedAddress?.let(::updateShippingMethods) ?: run {
            // Clears the address and refreshes the views, so the empty view asks for a delivery
            // address.
            setAddress(null)
            updateViews()
            // Without a delivery address the form waits for one, unless the order names one.
            printOrder.addressId?.let(::loadAddress)
        }
    }

    /**
     * Lets Gson parse JSON of any shape, which is used when retrying after duplicate keys.
     */
    private class ObjectTypeToken : TypeToken<Any>()

    private class StringMapTypeToken : TypeToken<MutableMap<String, String>>()
}
