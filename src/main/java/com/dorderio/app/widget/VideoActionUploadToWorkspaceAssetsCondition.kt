/*
 * Passes only in the company flow with asset-management permission and no result target set.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.hasPermission

private object VideoActionUploadToWorkspaceAssetsCondition : Function2<VideoProject, Context, Boolean> {
    /**
     * The && chain stops at the first false, so the cast runs only after both global checks pass.
     */
    override fun invoke(project: VideoProject, context: Context) = isCompanyFlow && hasPermission("assets_manage") &&
            (context as? VideoAction.PublishContext)?.contextToAddResult == null
}
