/*
 * Holds the brand-kit target for a publish result; YouTube publishing starts off.
 */
package com.dorderio.app.widget

import com.dorderio.app.fragments.library.BrandKitContext

class BrandKitPublishContext(override var contextToAddResult: BrandKitContext?) : VideoAction.PublishContext {
    override var publishToYouTube = false
}
