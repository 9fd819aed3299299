/*
 * Reacts to the server's reply to removing a brand kit item, chosen by status code. 204 and 404
 * prune the item from its folder's cache and from the shown list. 400, 412, 428 and a 500 whose
 * message mentions "placeholder" show an error snackbar. Any other code sets refreshing, and every
 * path then calls reload().
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.colorOf
import com.dorderio.pdf.R
import org.json.JSONObject

internal fun <T : BrandKitItem> BrandKitElements<T>.onRemoveResponse(item: T, response: ApiResponse<JSONObject>) {
    when (response.statusCode) {
        204 -> {
            // Only items with a folder id have a cached list to prune; removeAll matches by id,
            // not by instance.
            item.folderId?.let { folderId ->
                getCachedItems(folderId)?.removeAll { it.sameIdAs(item) }
            }

            remove(item)
        }
        // Same handling as 204.
        404 -> {
            item.folderId?.let { folderId ->
                getCachedItems(folderId)?.removeAll { it.sameIdAs(item) }
            }

            remove(item)
        }
        400 -> {
            val color = colorOf(R.color.error)

            showSnackbar(R.string.please_remove_all_folders_and_content_inside_before_removing_this_folder, -2,
                color = color, buttonTextResId = android.R.string.ok)
        }
        412, 428 -> {
            // Precondition Failed / Precondition Required
            val color = colorOf(R.color.error)

            showSnackbar(R.string.unable_to_delete_this_resource_because_your_brand_kit_is_linked_to_it, -2, color = color, buttonTextResId = android.R.string.ok)
        }
        500 -> {
            // Internal Server Error
            val message = response.json?.optString("message")

            when {
                // The match ignores case; a null json gives a null message, which goes to the
                // refreshing branch.
                message?.contains("placeholder", true) == true -> {
                    val color = colorOf(R.color.error)

                    showSnackbar(R.string.unable_to_delete_this_resource_because_your_brand_kit_is_linked_to_it, -2, color = color, buttonTextResId = android.R.string.ok)
                }
                else -> setRefreshing(true)
            }
        }
        else -> setRefreshing(true)
    }

    reload()
}
