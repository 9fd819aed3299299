package com.dorderio.app.model

import android.app.Activity
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.utilities.hasAiImage
import com.dorderio.app.utilities.hasAiWrite
import com.dorderio.app.utilities.hasConverter
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R

/**
 * A row of the get-started list: its title and picture (one for the company flow), whether the app
 * offers it, and the screen a tap opens.
 */
enum class GetStartedAction(
    val title: Int,
    val image: Int,
    val companyImage: Int,
    private val target: Screen,
    val isAvailable: () -> Boolean = { true }
) {
    CREATE(R.string.create, R.drawable.create_print, R.drawable.create_print, Screen.CREATE),
    BRAND_KIT(R.string.brand_kit, R.drawable.create_folder, R.drawable.create_folder, Screen.BRAND_KIT),
    CONVERT(R.string.convert, R.drawable.create_convert, R.drawable.create_convert, Screen.CONVERT_FILES, { hasConverter() }),
    AI_IMAGE(R.string.get_started_ai_image, R.drawable.create_print, R.drawable.create_print, Screen.TOUR_BANNER_AI_IMAGE, { hasAiImage }),
    AI_WRITE(R.string.get_started_ai_write, R.drawable.create_print, R.drawable.create_print, Screen.TOUR_BANNER_AI_WRITE, { hasAiWrite });

    /** Opens the action's screen from [Activity]. */
    val onClick: (Activity) -> Unit = { it.startActivity(target.asIntent.setClass(it, ContainerActivity::class.java)) }

    fun bindTitle(textView: TextView, title: Int) = textView.setText(title)

    companion object {
        val defaultActions = listOf(CREATE, CONVERT, AI_IMAGE, AI_WRITE)
        val companyActions = listOf(BRAND_KIT, CREATE, AI_IMAGE, AI_WRITE)
    }
}
