package com.dorderio.app.model

import org.json.JSONObject

/** One page of a Moment preview: its photos, in the page's own order, and the layout preview the server made for it. */
class Page {
    @JvmField var photosOnPage: ArrayList<Media> = ArrayList()
    @JvmField var joPagePreview: JSONObject? = null
}
