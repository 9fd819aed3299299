package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R

/**
 * Orders the formats of the create screens and deletes the user's own ([FormatOrder]); started for result 6001,
 * RESULT_OK once the order or the user's formats changed.
 */
class FormatOrderActivity : ContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.order_formats)
        if (savedInstanceState == null)
            openFragment(this, FormatOrder())
    }
}
