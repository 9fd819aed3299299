package com.dorderio.app.model

import android.app.Activity
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import com.dorderio.app.utilities.updateUserProfile
import com.dorderio.core.base.stringOf
import com.dorderio.pdf.R

/**
 * A kind of detail a brand kit or a member's profile holds, sent as {"type": key, "content": ...}.
 * A field with a [parentField] is one of that field's further values.
 */
enum class BrandKitField(@StringRes private val titleId: Int, val parentField: BrandKitField? = null) {
    COMPANY_NAME(R.string.brand_field_company_name),
    EMAIL(R.string.brand_field_email),
    PHONE(R.string.brand_field_phone),
    WEBSITE(R.string.brand_field_website),
    ADDRESS(R.string.brand_field_address);

    /** The detail type the server names it by, e.g. "email". */
    fun key(): String = name.lowercase()

    val title: String get() = stringOf(titleId)

    val subFields: List<BrandKitField> get() = values().filter { it.parentField == this }

    val hasSubFields: Boolean get() = subFields.isNotEmpty()

    /** A top-level field, whose value and further values are chosen through it. */
    val isEditable: Boolean get() = parentField == null

    /** This field's value in [details] (detail type to contents), if it has a non-empty one. */
    fun valueFrom(details: Map<String, Collection<String>>): String? = details[key()]?.firstOrNull { it.isNotEmpty() }

    /** This field's value in the signed-in user's details. */
    val value: String? get() = Cache.userDetails()?.let { valueFrom(it) }

    /** Asks for this field's value and saves it to the user's profile; then [onSaved]. */
    fun add(activity: Activity, onSaved: () -> Unit) = edit(activity, null, onSaved)

    /**
     * Asks for this field's new value, starting from [value], and saves it to the user's profile
     * (business/users/me); once the server has it, the cached details hold it and [onSaved] runs.
     */
    fun edit(activity: Activity, value: String?, onSaved: () -> Unit) {
        val input = EditText(activity).apply {
            id = R.id.etValue
            setText(value)
            hint = title
        }
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val content = input.text.toString().trim()
                (activity as ComponentActivity).updateUserProfile(key() to content) {
                    Cache.putUserDetail(key(), content)
                    onSaved()
                }
            }
            .show()
    }
}
