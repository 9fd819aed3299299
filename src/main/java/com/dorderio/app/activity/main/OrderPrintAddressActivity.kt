package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import android.text.TextWatcher
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showDialog
import com.google.gson.reflect.TypeToken
import com.dorderio.app.Dorderio
import com.dorderio.app.model.AddressAndOrder
import com.dorderio.app.model.AddressSuggestion
import com.dorderio.app.utilities.Analytics
import com.google.android.gms.maps.model.LatLng
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.ShippingMethod
import com.dorderio.app.utilities.getUserCountry
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastDefaultError
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.setErrorById
import com.dorderio.core.util.textOf
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The address step of a print order ("argPrintOrder"): the address form, the order's shipping
 * methods to that address (quoted by the server with the order's price) and its price. The delivery
 * and payment steps are its subclasses: [applyAddressToOrder] says which of the order's addresses
 * the form gives.
 */
abstract class OrderPrintAddressActivity : RecyclerActivity<ShippingMethod>() {

    lateinit var printOrder: PrintOrder

    /** The address the step goes on with: saved on the server once it has an id. */
    var selectedAddress: AddressAndOrder? = null

    var selectedShippingMethod: ShippingMethod? = null

    var discountCode: String? = null
    var discountPercent = 0

    val addressViewModel: AddressViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[AddressViewModel::class.java] }

    /** Forgets the picked state when the state field's text is set otherwise. */
    var stateWatcher: TextWatcher? = null

    /** The states of the form's country by code, in their list's order (none for a country without a list). */
    private var states: Map<String, String> = emptyMap()

    private val allStates: Map<String, Map<String, String>> by lazy(LazyThreadSafetyMode.NONE) {
        assets.open("states.json").reader().use { gson.fromJson(it, object : TypeToken<Map<String, Map<String, String>>>() {}.type) }
    }

    /** The form is open for an address the user is editing. */
    private var editingAddress = false

    /** A saved address goes straight on to the payment. */
    open val billing: Boolean get() = false

    open val emptyItemLayoutId: Int get() = 0

    /** The form shows until the address is saved, or while it is edited. */
    open val showAddressInput: Boolean get() = editingAddress || selectedAddress?.id == null

    /** The address the form starts with: the user's name, email and country. */
    open val defaultAddress: AddressAndOrder
        get() = AddressAndOrder(
            firstName = getString(getDefaultPreferences(), "username").ifEmpty { null },
            email = getString(getDefaultPreferences(), "user_email").ifEmpty { null },
            country = getUserCountry()
        )

    val bOrder: View get() = findViewById(R.id.bOrder)
    val bBuy: View get() = findViewById(R.id.bBuy)

    private val formFields = intArrayOf(R.id.etFirstName, R.id.etLastName, R.id.etEmail, R.id.etPhone, R.id.etLine1,
        R.id.etLine2, R.id.etCity, R.id.etPostalCode, R.id.etState, R.id.etCountry)

    override val doInitialRefreshFromNetwork: Boolean get() = false

    abstract fun PrintOrder.applyAddressToOrder(address: AddressAndOrder?)

    open fun getShippingMethods(): List<ShippingMethod> = emptyList()

    override fun getCache(): List<ShippingMethod> = getShippingMethods()

    override fun onCreate(savedInstanceState: Bundle?) {
        printOrder = (savedInstanceState?.getString(KEY_ORDER) ?: intent.getStringExtra("argPrintOrder")).fromJson<PrintOrder>() ?: PrintOrder()
        selectedShippingMethod = (savedInstanceState?.getString(KEY_SHIPPING) ?: intent.getStringExtra("argPrintShippingMethod"))
            ?.let { gson.fromJson<ShippingMethod>(it, ShippingMethodTypeToken().type) }
        discountCode = savedInstanceState?.getString(KEY_DISCOUNT_CODE)
        discountPercent = savedInstanceState?.getInt(KEY_DISCOUNT_PERCENT) ?: 0
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        setupLayoutManager()
        bOrder.setOnClickListener { continueToPayment() }
        findViewById<View>(R.id.tvAddress).setOnClickListener { editAddress(selectedAddress) }
        stateWatcher = stateField().doAfterTextChanged {
            if (stateField().tag != null) {
                stateField().tag = null
                addressViewModel.selectedStateCode = null
            }
        }
        stateField().setOnClickListener { pickState() }
        countryField().doAfterTextChanged { OrderPrintAddressActivityCountryChanged(this, it.toString().trim().uppercase())() }
        // The phone number keeps digits, brackets, dashes and single spaces after a "+", at most 15 digits.
        val sanitizePhone = OrderPrintAddressPhoneSanitizer(Regex("[^0-9 ()-]"), this)
        inputField().doAfterTextChanged { text ->
            val typed = text.toString()
            sanitizePhone(typed.removePrefix("+"))?.takeIf { it != typed }?.let { inputField().setText(it) }
        }
        // Typing an address searches for it (OrderPrintAddressActivitySearchQuery); a picked one fills the form.
        addressInput.doAfterTextChanged { text ->
            val query = text.toString()
            if (query.isNotBlank() && !addressInput.isPerformingCompletion) {
                progressBar.visibility = View.VISIBLE
                OrderPrintAddressActivitySearchQuery(query, this, countryField().textOf().trim().uppercase().ifEmpty { getUserCountry().orEmpty() })()
            }
        }
        addressInput.setOnItemClickListener { _, _, position, _ -> (addressInput.adapter?.getItem(position) as? AddressSuggestion)?.let(::fillAddress) }
        loadInitialData(savedInstanceState)
        refreshPrice()
    }

    open fun setupLayoutManager() {}

    /** The country the address search is held to; while none is, it looks around the form's country. */
    var selectedCountryCode: String? = null

    /** Where the address search looks first. */
    var center: LatLng? = null

    /** The addresses the search found last. */
    var suggestions: List<AddressSuggestion>? = null

    val addressInput: AutoCompleteTextView get() = findViewById(R.id.actvAddressSearch)
    val progressBar: View get() = findViewById(R.id.pbAddressSearch)
    val leadingIcon: View get() = findViewById(R.id.ivAddressSearch)

    /** The address line typed by hand: a search that failed leaves its text there. */
    val queryInput: EditText get() = findViewById(R.id.etLine1)

    fun searchField(): AutoCompleteTextView = addressInput

    fun trackEvent(name: String, failed: Boolean) = Analytics.track("Address search", mapOf("event" to name, "failed" to failed))

    /** Fills the form with the parts of [address] that are known. */
    private fun fillAddress(address: AddressSuggestion) {
        address.street?.let { queryInput.setText(it) }
        address.city?.let { findViewById<EditText>(R.id.etCity).setText(it) }
        address.postalCode?.let { findViewById<EditText>(R.id.etPostalCode).setText(it) }
        address.country?.let { countryField().setText(it) }
        address.state?.let { stateField().setText(it) }
    }

    fun stateField(): EditText = findViewById(R.id.etState)
    fun countryField(): EditText = findViewById(R.id.etCountry)

    /** Whether the form's country has a list of states (assets/states.json). */
    fun hasStates(): Boolean = allStates[countryField().textOf().trim().uppercase()].orEmpty().isNotEmpty()

    fun hasSavedState(): Boolean = addressViewModel.selectedStateCode != null

    fun setStateVisibility(visibility: Int) {
        stateField().visibility = visibility
    }

    /** Lists the states of the country [code], the one of [selectedStateCode] picked; a picked state of another country goes. */
    fun loadStates(code: String, selectedStateCode: String?) {
        states = allStates[code].orEmpty()
        setStateVisibility(View.VISIBLE)
        if (stateField().tag != null && stateField().tag !in states.keys)
            stateField().setText("")
        val entries = states.entries.toList()
        entries.indexOfFirst { it.key == selectedStateCode }.takeIf { it > -1 }
            ?.let { OrderPrintAddressActivitySelectState(entries, stateField(), this)(it) }
    }

    private fun pickState() {
        val entries = states.entries.toList()
        alertCompat {
            setItems(entries.map { it.value }) { _, _, i ->
                addressViewModel.selectedStateCode = entries[i].key
                OrderPrintAddressActivitySelectState(entries, stateField(), this@OrderPrintAddressActivity)(i)
            }
        }.showDialog()
    }

    /** The phone field, and its text. */
    fun inputField(): EditText = findViewById(R.id.etPhone)
    fun inputText(): String = inputField().textOf()

    /** Restores the step's address, or takes the default one once it is saved. */
    open fun loadInitialData(savedInstanceState: Bundle?) {
        selectedAddress = savedInstanceState?.getString(KEY_ADDRESS).fromJson<AddressAndOrder>() ?: defaultAddress.takeIf { it.id != null }
        if (savedInstanceState == null)
            refreshAddressForm()
        updateAddressViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_ORDER, printOrder.toJson())
        outState.putString(KEY_ADDRESS, selectedAddress?.toJson())
        outState.putString(KEY_SHIPPING, selectedShippingMethod?.toJson())
        outState.putString(KEY_DISCOUNT_CODE, discountCode)
        outState.putInt(KEY_DISCOUNT_PERCENT, discountPercent)
    }

    fun setAddress(address: AddressAndOrder?) {
        selectedAddress = address
        printOrder.applyAddressToOrder(address)
    }

    fun updateViews() {
        updateAddressViews()
        refreshPrice()
    }

    /** Shows the form, or the address it gave. */
    fun updateAddressViews() {
        findViewById<View>(R.id.llAddressForm).visibility = if (showAddressInput) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvAddress).run {
            visibility = if (showAddressInput) View.GONE else View.VISIBLE
            text = selectedAddress?.toString()
        }
    }

    /** Fills the form with the step's address, or the default one. */
    fun refreshAddressForm() = fillForm(selectedAddress ?: defaultAddress)

    /** Opens the form with [address] (an empty one for none). */
    fun editAddress(address: AddressAndOrder?) {
        editingAddress = true
        fillForm(address ?: AddressAndOrder())
        updateAddressViews()
    }

    private fun fillForm(a: AddressAndOrder) {
        listOf(a.firstName, a.lastName, a.email, a.phone, a.line1, a.line2, a.city, a.postalCode, a.state, a.country)
            .forEachIndexed { i, value -> findViewById<EditText>(formFields[i]).setText(value.orEmpty()) }
    }

    /** The address the form holds; null, with the empty required fields marked, while one is missing. */
    private fun formAddress(): AddressAndOrder? {
        val values = formFields.map { findViewById<EditText>(it).textOf().trim() }
        var complete = true
        // First and last name, street, city, postal code and country are required.
        intArrayOf(0, 1, 4, 6, 7, 9).reversed().forEach { i ->
            if (values[i].isEmpty()) {
                findViewById<EditText>(formFields[i]).setErrorById(R.string.required)
                complete = false
            }
        }
        if (!complete) return null
        val v = values.map { it.ifEmpty { null } }
        // A listed state is given by its code; a country without a list has none.
        val state = if (stateField().visibility == View.VISIBLE) stateField().tag as? String ?: v[8] else null
        return AddressAndOrder(null, null, v[0], v[1], v[2], v[3], v[4], v[5], v[7], v[6], state, v[9]?.uppercase())
    }

    /** Saves the form's address on the server (business/address) and goes on with it. */
    private fun saveAddress() {
        val address = formAddress() ?: return
        setProgressVisibility(View.VISIBLE)
        lifecycleScope.launch {
            val r = Dorderio.repository.execute<JSONObject>("business/address", JSONObject(address.toJson()).toRequestBody())
            setProgressVisibility(View.GONE)
            val saved = r.data?.toString().fromJson<AddressAndOrder>()
            if (saved?.id == null) {
                toastDefaultError()
                return@launch
            }
            editingAddress = false
            setAddress(saved)
            setDeliveryAddress(saved, true)
            if (billing)
                selectedShippingMethod?.let { onShippingMethodSelected(saved, it) }
        }
    }

    /** Reads the saved address [id] (business/address/{id}) and goes on with it. */
    fun loadAddress(id: Long) {
        setProgressVisibility(View.VISIBLE)
        lifecycleScope.launch {
            val r = Dorderio.repository.execute<JSONObject>("business/address/$id")
            setProgressVisibility(View.GONE)
            val address = r.data?.toString().fromJson<AddressAndOrder>()
            if (address != null)
                setDeliveryAddress(address, false)
            onAddressLoaded(address, false)
        }
    }

    open fun onAddressLoaded(address: AddressAndOrder?, fromUserAction: Boolean) {}

    open fun setDeliveryAddress(address: AddressAndOrder?, fromUserAction: Boolean) {
        setAddress(address)
        updateAddressViews()
        onDeliveryAddressSet(address)
    }

    /** Asks the server for the order's price and shipping methods to [address] (print/quote). */
    open fun onDeliveryAddressSet(address: AddressAndOrder?) {
        val id = address?.id ?: return updateShippingMethods(address)
        setProgressVisibility(View.VISIBLE)
        lifecycleScope.launch {
            val r = Dorderio.repository.execute<JSONObject>("print/quote",
                JSONObject().put("order", JSONObject(printOrder.toJson())).put("address_id", id).toRequestBody())
            setProgressVisibility(View.GONE)
            val quote = r.data
            if (quote == null) {
                toastDefaultError()
                return@launch
            }
            printOrder.id = quote.optLong("id", printOrder.id)
            printOrder.currencyInfo = PrintOrder.CurrencyInfo().apply {
                price = quote.optDouble("price").takeUnless { it.isNaN() }
                tax = quote.optDouble("tax").takeUnless { it.isNaN() }
                currencyCode = quote.optString("currency").ifEmpty { null }
            }
            (printOrder.options ?: PrintOptions().also { printOrder.options = it }).shippingMethods =
                quote.optJSONArray("shipping_methods")?.toString().fromJson<List<ShippingMethod>>()
            updateShippingMethods(address)
        }
    }

    open fun updateShippingMethods(address: AddressAndOrder?) = setItems(getShippingMethods())

    fun setItems(list: List<ShippingMethod>) {
        items.clear()
        items.addAll(list)
        itemsLoaded = true
        onDataChanged()
        refreshAdapter()
        refreshPrice()
    }

    open fun onDataChanged() {}

    fun deselect(method: ShippingMethod) = items.indexOf(method).takeIf { it > -1 }?.let { adapter?.notifyItemChanged(positionOf(it)) }

    fun selectAt(index: Int) = adapter?.notifyItemChanged(positionOf(index))

    fun onShippingMethodChanged() = refreshPrice()

    /** Shows the order's price with the picked shipping method and discount. */
    fun refreshPrice() = printOrder.bindPriceDetails(
        selectedShippingMethod, discountCode, discountPercent,
        findViewById(R.id.tvProductPrice), findViewById(R.id.tvDiscountAmount), findViewById(R.id.tvDiscount),
        findViewById(R.id.tvTaxAmount), findViewById(R.id.tvTax), findViewById(R.id.tvShippingMethod),
        findViewById(R.id.tvShippingPrice), findViewById(R.id.tvShippingTime), findViewById(R.id.tvPrice)
    )

    /** Saves the form's address first; then goes on with the address and shipping method. */
    open fun continueToPayment() {
        if (showAddressInput) {
            saveAddress()
            return
        }
        val address = selectedAddress ?: return
        selectedShippingMethod?.let { onShippingMethodSelected(address, it) }
    }

    open fun onShippingMethodSelected(address: AddressAndOrder, shippingMethod: ShippingMethod) =
        proceedToPayment(address, shippingMethod)

    open fun proceedToPayment(address: AddressAndOrder, shippingMethod: ShippingMethod) {}

    /** Runs [action] on the list once it has been laid out. */
    fun RecyclerViewHolder<ShippingMethod>.onLaidOut(action: RecyclerView.() -> Unit) {
        recyclerView.onLaidOut(action)
    }

    fun RecyclerViewHolder<ShippingMethod>.currentPosition(): Int = itemPosition

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ShippingMethod> = ViewHolder(v)

    private var onLaunchedResult: (() -> Unit)? = null

    /** Starts [intent] and runs [onResult] once it returns. */
    fun launchForResult(intent: Intent, onResult: () -> Unit) {
        onLaunchedResult = onResult
        startActivityForResult(intent, 9003)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9003)
            onLaunchedResult?.invoke()
        // The order was paid for in a later step: the flow ends.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private companion object {
        const val KEY_ORDER = "printOrder"
        const val KEY_ADDRESS = "printAddress"
        const val KEY_SHIPPING = "printShippingMethod"
        const val KEY_DISCOUNT_CODE = "discountCode"
        const val KEY_DISCOUNT_PERCENT = "discountPercent"
    }
}
