package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.utilities.locale
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.Project
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.getCachedProject
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toJson
import com.dorderio.app.utilities.contactSupport
import com.dorderio.pdf.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.toast
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Ordering a print of a design: the design ("argProject", its JSON or the id of a cached design) and
 * the pages to print ("argPrintPages", page indices; all pages when none are given). The order names
 * the printed pages by id; Continue hands it back to the editor ([ReturnToEditorAction]).
 */
@AndroidEntryPoint
class OrderPrintActivity : Hilt_OrderPrintActivity() {

    @Inject
    lateinit var sizeRepository: SizeRepository

    override val layoutId: Int get() = R.layout.activity_order_print

    lateinit var project: Project

    /** The indices of the pages to print. */
    var pages: IntArray = IntArray(0)

    var printOrder: PrintOrder? = null

    /** The order went back to the editor with this screen's result. */
    var returningToEditor = false

    companion object {
        /** Whether the order last handed to the editor had expired. */
        var expired = false

        /** The page ids of the order last handed to the editor (the order goes without them). */
        var originalPages: List<Long>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val passed = intent.getStringExtra("argProject")
        val design = passed?.let { if (it.trimStart().startsWith("{")) Project.fromJson(it) else getCachedProject(it) }
        if (design == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        project = design
        pages = intent.getIntArrayExtra("argPrintPages") ?: design.pages.indices.toList().toIntArray()
        val ids = pages.map { design.pages[it].id }
        // Back from the editor's print steps (OpenOrderPrintActivity hands the order on), the options chosen stay.
        printOrder = existingOrder?.takeIf { it.options != null }?.also { it.pages = ids.toMutableList() } ?: PrintOrder().apply {
            this.pages = ids.toMutableList()
            item = PrintOrder.Item().apply { this.ids = ids.map { it.toInt() } }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        printOrder?.let { showOrder(it, it.options) }
        // Pages sized in pixels can't be printed: the notice offers to fix them or to ask support.
        val unsupported = pages.filter { project.pages[it].unit == "px" }
        if (savedInstanceState == null && unsupported.isNotEmpty())
            OrderPrintNotSupportedCheck(project.layoutFormat(), this, emptyList(), unsupported, Support.LIVE_BUG, 300f, 1f, Ref.BooleanRef()).check()
        else if (unsupported.isEmpty() && printOrder?.options == null)
            requestOrder()
        findViewById<Button>(R.id.bContinue).setOnClickListener {
            // Pages that came back from the editor's print steps (their proof accepted) go on to the
            // delivery address; others go to the editor's print steps first.
            val order = printOrder
            if (order != null && originalPages != null && originalPages == order.pages)
                startActivityForResult(newIntentForClass<OrderPrintDeliveryActivity>("argPrintOrder" to order.toJson()), 9002)
            else
                ReturnToEditorAction(this)(JSONObject(), JSONObject())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The order was paid for: the print flow ends.
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /** The editor was asked to repair the pages for print (OrderPrintNotSupportedCheck). */
    var repairRequested = false

    /** What support is told about this order. */
    val supportExtras: (JSONObject) -> Unit
        get() = { it.put("reason", "print_pages_unsupported").put("project_id", project.id).put("pages", JSONArray(pages.toList())).put("step", step) }

    fun contactUs() = contactSupport(Support.LIVE_BUG, details = supportExtras)

    /** Copies the design without [unsupportedSelectedPages] and orders the copy ([AutoFixOpenDuplicate]). */
    fun autoFix(unsupportedSelectedPages: List<Int>) = lifecycleScope.launch {
        val pages = Dorderio.repository.execute<JSONArray>("business/projects/${project.designId()}/pages")
        val kept = JSONArray()
        pages.data?.let { all -> for (i in 0 until all.length()) if (i !in unsupportedSelectedPages) kept.put(all.get(i)) }
        val copy = JSONObject(project.toJson()).put("pages", kept)
        listOf("id", "encoded_id", "company", "owner", "created_at", "updated_at", "thumbnail", "file_path").forEach { copy.remove(it) }
        val companyId = project.companyId?.toString() ?: getActiveCompanyIdBase()
        val response = if (pages.success) Dorderio.repository.execute<JSONObject>("brand/companies/%s/designs".format(companyId), copy.toRequestBody()) else null
        val duplicate = response?.takeIf { it.success }?.data?.let { Project.fromJson(it.toString()) }
        if (duplicate == null)
            AutoFixDuplicateContinuation(this@OrderPrintActivity, response ?: ApiResponse(null, pages.status, pages.timedOut)).run()
        else
            AutoFixOpenDuplicate(this@OrderPrintActivity, duplicate).run()
    }

    /** The alert's Auto fix (UnsupportedPagesAlertBuilder). */
    fun fixPages(unsupportedSelectedPages: List<Int>) = autoFix(unsupportedSelectedPages)

    val repository get() = Dorderio.repository

    /** How far the order got (support is told). */
    private var step = 0

    fun setStep(step: Int) {
        this.step = step
    }

    /** Goes back to [step] with the order as it is, e.g. after an auto fix's order came back. */
    fun resetState(step: Int) {
        setStep(step)
        printOrder?.let { showOrder(it) }
    }

    /** Keeps [order] (its options changed) and shows it. */
    fun updateOrder(order: PrintOrder) {
        printOrder = order
        showOrder(order)
    }

    /** One option row of the order: its [type], the list of choices and the view that goes with it. */
    class PrintOptionSelection(val type: PrintOptions.Type, val optionsView: android.view.View, val relatedView: android.view.View)

    /** Writes to support about this order: its design, pages and, once priced, its id (the dialogs' Contact). */
    fun contact() = contactSupport(withDetails = true) { it.put("reason", "print_order").put("project_id", project.id).put("order", printOrder?.toJson()) }

    /** The order this screen was given to change ("argPrintOrder"), if any. */
    val existingOrder: PrintOrder? by lazy { intent.getStringExtra("argPrintOrder")?.let { com.dorderio.core.base.gson.fromJson(it, PrintOrder::class.java) } }

    /** The options the order can be printed with, as last received ([requestOrderResponse]). */
    var printOptions: PrintOptions? = null

    fun showOrder(order: PrintOrder, options: PrintOptions?) {
        printOptions = options
        showOrder(order)
        showOptions(order, options)
    }

    /** Asks the server for the order of these pages (with their sizes) as [productType], and the options they print with ([requestOrderResponse]). */
    fun requestOrder(productType: String? = null) = lifecycleScope.launch {
        setLoadingVisibility(View.VISIBLE)
        val joParams = JSONObject().put("project_id", project.id).put("product_type", productType).put("pages", JSONArray(pages.map { i ->
            project.pages[i].let { JSONObject().put("id", it.id).put("unit", it.unit).put("width", it.width).put("height", it.height) } }))
        requestOrderResponse(repository.execute("print/orders", joParams.toRequestBody()), productType, joParams)
    }

    /** The option rows shown, one for each option [printOptions] lists; a row shows when it offers a choice ([setItemsVisibility]). */
    val optionSelections = mutableListOf<PrintOptionSelection>()

    private fun showOptions(order: PrintOrder, options: PrintOptions?) {
        val list = findViewById<LinearLayout>(R.id.llOptions)
        list.removeAllViews()
        optionSelections.clear()
        for (type in PrintOptions.Type.values()) {
            val items = options?.items(type) ?: continue
            val label = TextView(this).apply { text = type.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() } }
            val spinner = Spinner(this)
            spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items.map { type.format(it, locale) })
            spinner.setSelection(items.indexOf(order.optionValue(type)).coerceAtLeast(0), false)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (items[position] != printOrder?.optionValue(type)) pickOption(type, items[position])
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            list.addView(label)
            list.addView(spinner)
            optionSelections += PrintOptionSelection(type, spinner, label).apply { setItemsVisibility(items) }
        }
    }

    /** A picked product type asks for the order again; another choice is set on the order ([OrderPrintApplyOptions]). */
    fun pickOption(type: PrintOptions.Type, value: String) {
        if (type == PrintOptions.Type.PRODUCT_TYPE) {
            requestOrder(value)
            return
        }
        fun v(t: PrintOptions.Type) = value.takeIf { type == t }
        OrderPrintApplyOptions(v(PrintOptions.Type.SUB_PRODUCT_TYPE), this, v(PrintOptions.Type.COATING_TYPE), v(PrintOptions.Type.COLOR),
            v(PrintOptions.Type.SIZE), v(PrintOptions.Type.PAPER_SIZE), v(PrintOptions.Type.PAPER_TYPE), v(PrintOptions.Type.SIDE_TYPE), v(PrintOptions.Type.QUANTITY)?.toIntOrNull())(JSONObject(), JSONObject())
    }

    /** This order (its product type chosen) becomes the one shown; [andThen] first puts the user's entries back on it. */
    fun PrintOrder.refreshOrder(andThen: () -> Unit) {
        printOrder = this
        andThen()
        showOrder(this, options)
    }

    /** The design can't be printed as asked (406, 412): the user is told and the screen closes. */
    fun onOrderUnavailable() {
        toast(R.string.print_order_unavailable)
        finish()
    }

    fun setLoadingVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) showProgress() else hideProgress()
    }

    /** Shows what [order] prints. */
    fun showOrder(order: PrintOrder) {
        findViewById<TextView>(R.id.tvTitle).text = project.title
        val count = order.pages?.size ?: 0
        findViewById<TextView>(R.id.tvPages).text = resources.getQuantityString(R.plurals.p_print_pages, count, count)
    }
}

/** The order's value of option [type]. */
fun PrintOrder.optionValue(type: PrintOptions.Type): String? = when (type) {
    PrintOptions.Type.PRODUCT_TYPE -> productType
    PrintOptions.Type.SUB_PRODUCT_TYPE -> subProductType
    PrintOptions.Type.QUANTITY -> quantity?.toString()
    PrintOptions.Type.SIZE -> size
    PrintOptions.Type.PAPER_SIZE -> paperSize
    PrintOptions.Type.PAPER_TYPE -> paperType
    PrintOptions.Type.COATING_TYPE -> coating
    PrintOptions.Type.COLOR -> color
    PrintOptions.Type.SIDE_TYPE -> sideType
}

/** Puts the user's entries, read before [activity]'s order was refreshed, back on it. */
fun PrintOrder.restoreDetails(activity: OrderPrintActivity, comment: String?, firstName: String?, lastName: String?, email: String?,
                              phoneNumber: String?, companyName: String?, quantity: Int?) {
    this.comment = comment ?: this.comment
    this.firstName = firstName ?: this.firstName
    this.lastName = lastName ?: this.lastName
    this.email = email ?: this.email
    this.phoneNumber = phoneNumber ?: this.phoneNumber
    this.companyName = companyName ?: this.companyName
    this.quantity = quantity ?: this.quantity
    activity.showOrder(this)
}
