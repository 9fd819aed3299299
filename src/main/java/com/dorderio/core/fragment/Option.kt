package com.dorderio.core.fragment

/** An entry of an [OptionGrid]: an icon and a title, as the options lists show them. */
typealias Option = OptionItem
