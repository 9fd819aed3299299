/*
 * Supplies XmlPullParser objects through a shared provider that acts as a function.
 */
package com.dorderio.app.utilities

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

private class XmlPullParserProvider : () -> XmlPullParser {
    companion object {
        val instance = XmlPullParserProvider()
    }

    /**
     * Each call creates a new factory and a new parser.
     */
    override fun invoke(): XmlPullParser = XmlPullParserFactory.newInstance().newPullParser()
}
