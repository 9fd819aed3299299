package com.dorderio.app.activity.main

import androidx.lifecycle.ViewModel

/** What the address step keeps across a configuration change: the state picked, by its code. */
class AddressViewModel : ViewModel() {
    var selectedStateCode: String? = null
}
