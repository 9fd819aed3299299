package com.dorderio.app.fragments

import com.dorderio.app.Screen
import com.dorderio.core.fragment.ScreenFragment

/**
 * The social accounts picker's "more options" (Screen.NETWORK_PICKER): where a network's account
 * is connected. It offers none here: connecting an account needs the network's own sign-in service.
 */
class NetworkPicker : ScreenFragment() {
    override val screen = Screen.NETWORK_PICKER
}
