/*
 * Captures Project as a Gson TypeToken type through the subclass's generic superclass.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ProjectTypeToken() : TypeToken<Project>()
