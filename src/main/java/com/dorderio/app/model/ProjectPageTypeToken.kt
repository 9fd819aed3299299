/*
 * Gson type token that clone uses to parse JSON into a ProjectPage.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ProjectPageTypeToken : TypeToken<ProjectPage>()
