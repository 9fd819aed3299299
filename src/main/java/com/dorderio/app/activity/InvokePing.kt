/*
 * When the ping succeeded, pings every image URL via pingAll with the shared counter and params.
 * Otherwise only the first failing callback, guarded by the shared error flag, hides progress and
 * fetches the idle indicator.
 */
package com.dorderio.app.activity

import android.view.View.GONE
import com.dorderio.app.utilities.getIdleProgressIndicator
import org.json.JSONObject
import kotlin.jvm.internal.Ref

private val TemplateAutomationActivity.invokePing: suspend (
    pingSuccess: Boolean, 
    owner: TemplateAutomationActivity, 
    error: Ref.BooleanRef, 
    allImageUrls: List<String>, 
    imagePingCounter: Ref.IntRef, 
    joParams: JSONObject
) -> Unit
    get() = { pingSuccess, owner, error, allImageUrls,
        imagePingCounter,
        joParams ->

        if (pingSuccess)
            allImageUrls.pingAll(
                imagePingCounter,
                owner,
                joParams = joParams
            )
        else if (!error.element) {
            error.element = true
            setProgressVisibility(GONE)
            getIdleProgressIndicator()
        }
    }
