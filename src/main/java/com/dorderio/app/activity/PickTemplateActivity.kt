package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

/**
 * The templates of one format, to make a design from (opened by FormatSelectionActivity with
 * argLayoutFormat): the Templates screen, given the intent's extras as its arguments. A design
 * made from a template opens the editor and ends this screen with RESULT_OK.
 */
class PickTemplateActivity : ContainerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            openFragment(this, Screen.TEMPLATES.create().apply { arguments = intent.extras })
    }
}
