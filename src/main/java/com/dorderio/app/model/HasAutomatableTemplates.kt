/*
 * Reports whether global automation is on and at least one format category has automation enabled.
 */
package com.dorderio.app.model

import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.isGlobalAutomationEnabled
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.showAllFormats
import com.dorderio.app.utilities.showGridTemplatesOnly

val hasAutomatableTemplates = {
    isGlobalAutomationEnabled && Dorderio.formatsRepository.categories()
        .asSequence()
        .filter(FormatCategory::isAutomationEnabled)
        .run {
            // In the micro app, only app-relevant categories count, unless all formats are shown
            // without the grid-only limit.
            if (isMicroApp && (!showAllFormats || showGridTemplatesOnly))
                filter(FormatCategory::isRelevantToApp)
            else this
        }.count() > 0
}
