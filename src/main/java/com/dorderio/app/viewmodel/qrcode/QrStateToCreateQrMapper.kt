/*
 * Turns a QR screen state into a JSON request string, built on the Default dispatcher. Qr mode
 * sends the Url field as data. Any other mode sends a nested vCard object built from the contact
 * fields. Colors, padding and an optional logo go under options, and a preview flag is added only
 * on request.
 */
package com.dorderio.app.viewmodel.qrcode

import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.base.toHex
import dagger.hilt.android.scopes.ViewModelScoped
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@ViewModelScoped
class QrStateToCreateQrMapper @Inject constructor() {

    suspend fun map(state: QrState, forPreview: Boolean = false): String {
        return withContext(Dispatchers.Default) {
            newJsonObject().apply {
                // Any mode other than Qr builds the vCard payload below.
                if (state.mode == QrViewMode.Qr) {
                    put("type", "url")
                    // !! throws NullPointerException if textFields lacks the key, so the state
                    // must hold every field that this branch reads.
                    put("data", state.textFields[QrViewTextField.Url]!!.text)
                } else {
                    put("type", "vcard")
                    put("data", JSONObject().apply {
                        put("firstName", state.textFields[QrViewTextField.FirstName]!!.text)
                        put("lastName", state.textFields[QrViewTextField.LastName]!!.text)
                        put("phone", state.textFields[QrViewTextField.Phone]!!.text)
                        put("email", state.textFields[QrViewTextField.Email]!!.text)
                        put("jobTitle", state.textFields[QrViewTextField.JobTitle]!!.text)
                        put("company", state.textFields[QrViewTextField.Company]!!.text)
                        put("address", JSONObject().apply {
                            // The whole address text goes into the house slot, and the type is
                            // always HOME.
                            put("house", state.textFields[QrViewTextField.Address]!!.text)
                            put("type", "HOME")
                        })
                        put("website", state.textFields[QrViewTextField.WebsiteLink]!!.text)
                        // Slashes become dashes, so a/b/c is sent as a-b-c.
                        put(
                            "dateOfBirth",
                            state.textFields[QrViewTextField.Birthday]!!.text.replace("/", "-")
                        )
                    })
                }

                put("options", JSONObject().apply {
                    put("foreground", state.foregroundColor.toHex())
                    put("background", state.backgroundColor.toHex())
                    put("padding", state.padding)

                    // An empty logo URL leaves out the image object, so no empty url is sent.
                    state.logoUrl.takeIf { it.isNotEmpty() }?.let { logoUrl ->
                        put("image", JSONObject().apply {
                            put("url", logoUrl)
                            put("width", "20%")
                            put("height", "20%")
                        })
                    }
                })

                // Without forPreview the preview key is absent rather than set to false.
                if (forPreview) {
                    put("preview", true)
                }
            }.toString()
        }
    }

}
