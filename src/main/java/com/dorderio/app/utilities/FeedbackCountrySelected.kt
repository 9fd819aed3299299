/*
 * Stores a chosen country's name at index 1 of the shared array, then rebuilds the handler's
 * spinner adapter from that array.
 */
package com.dorderio.app.utilities

import android.widget.ArrayAdapter
import com.dorderio.app.model.Country
import com.dorderio.pdf.R

internal class FeedbackCountrySelected(
    private val claimCountryTypes: Array<String>,
    private val handler: FeedbackMaoniHandler
) : (Country) -> Unit {
    override fun invoke(country: Country) {
        claimCountryTypes[1] = country.name
        // Skips the refresh if the spinner is null or the context reference yields nothing.
        handler.spinner?.let { spinner ->
            handler.contextReference?.get()?.let { context ->
                spinner.setAdapter(ArrayAdapter(context, R.layout.item_spinner, claimCountryTypes).apply {
                    setDropDownViewResource(R.layout.item_spinner_dropdown)
                })
            }
        }
    }
}
