package com.dorderio.app.network

import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.cacheJson
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.getActiveCompanyIdBase
import org.json.JSONObject

suspend fun ApiImpl.fetchAndCacheProject(id: String): Project? {
    val path = String.format("brand/companies/%1\$s/designs/%2\$s", getActiveCompanyIdBase(), id)
    val baseUrl = AppEnvironment.baseUrl
    val responseData = execute<JSONObject>(
        path,
        env = baseUrl
    )

    // The cast throws if the body is a JSON array or plain text. The response is cached only when
    // the JSON gives a project.
    return responseData.data?.let { data ->
        Project.fromJson((data as JSONObject).toString())?.also {
            cacheJson(AppEnvironment.baseUrl + path, responseData.data as JSONObject)
        }
    }
}
