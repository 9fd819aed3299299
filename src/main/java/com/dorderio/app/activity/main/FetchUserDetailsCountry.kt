/*
 * Shows the received country's name in the country field, then re-enables the country button.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Country

internal class FetchUserDetailsCountry(private val activity: EditProfileActivity) : (Country) -> Unit {
    override fun invoke(country: Country) {
        activity.countryField.text = country.name
        activity.countryButton.isEnabled = true
    }
}
