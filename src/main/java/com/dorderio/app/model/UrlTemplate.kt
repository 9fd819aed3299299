/*
 * Builds a template directly from a given id, url and size.
 */
package com.dorderio.app.model

open class UrlTemplate(id: Long, url: String, size: Size) : DesignTemplate() {
    init {
        this.id = id
        this.url = url
        this.size = size
    }
}
