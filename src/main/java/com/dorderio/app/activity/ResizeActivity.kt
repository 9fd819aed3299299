/*
 * Reads the design from the intent and opens the custom format dialog with the current page's
 * unit. The dialog's dismissal goes to ResizeActivityDismissListener, and posted events go to
 * ResizeActivityFormatSelectedHandler.
 */
package com.dorderio.app.activity

import android.content.DialogInterface
import android.os.Bundle
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.Project
import com.dorderio.app.model.SizeRepository
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.withArgs
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Resizes a design to another format ("argProject", from page "argEditorCurrentPage", 1-based): the
 * custom size dialog picks the size, its choice comes back as cmdFormatSelected
 * (ResizeActivityFormatSelectedHandler), and closing the dialog closes this screen.
 */
@AndroidEntryPoint
class ResizeActivity : Hilt_ResizeActivity(), DialogScreenFragment.DismissCallback {
    @Inject lateinit var formatsRepository: FormatsRepository
    @Inject lateinit var sizeRepository: SizeRepository

    lateinit var project: Project
    var pageNumber = 1

    fun formatsProvider(): FormatsRepository = formatsRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra is parsed as the JSON text "null". When fromJson gives null, the screen
        // finishes before a page number is read.
        project = Project.fromJson(intent.getStringExtra("argProject") ?: "null") ?: return finish()
        pageNumber = intent.getIntExtra("argEditorCurrentPage", 1)
        if (savedInstanceState == null)
            // pageNumber is 1-based, so page 1 reads pages[0], and an empty unit becomes "px".
            // Showing the dialog only on first creation keeps a recreated screen from stacking a
            // second one.
            showDialogScreen(DialogScreen.CUSTOM_FORMAT.create().withArgs("UNIT" to project.pages[pageNumber - 1].unit.ifEmpty { "px" }))
    }

    override fun onSheetDismissed(screenName: String, dialog: DialogInterface) = ResizeActivityDismissListener(this).onDismiss(dialog)

    override fun onEventMainThread(event: Event) = ResizeActivityFormatSelectedHandler(event, this).handleEvent()
}
