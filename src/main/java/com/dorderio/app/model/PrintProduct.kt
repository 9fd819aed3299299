package com.dorderio.app.model

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

/**
 * The print product a design is made for (the design JSON's "print_product"). The page images the
 * legacy backend renders for it take in the product's bleed, a fraction of the image on each side;
 * previews show the trimmed page, so the bleed is cut off.
 */
class PrintProduct {
    @SerializedName("bleed_left")
    var bleedLeft = 0f

    @SerializedName("bleed_top")
    var bleedTop = 0f

    @SerializedName("bleed_right")
    var bleedRight = 0f

    @SerializedName("bleed_bottom")
    var bleedBottom = 0f

    /** Trims the bleed off [creator]'s image of page [page] (every page of a product has the same bleed). */
    fun applyTo(creator: RequestCreator, page: Int = 0, throughLegacyBackend: Boolean) {
        if (throughLegacyBackend && bleedLeft + bleedTop + bleedRight + bleedBottom > 0f)
            creator.transform(TrimBleed())
    }

    private inner class TrimBleed : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            val left = (source.width * bleedLeft).toInt()
            val top = (source.height * bleedTop).toInt()
            val width = source.width - left - (source.width * bleedRight).toInt()
            val height = source.height - top - (source.height * bleedBottom).toInt()
            if (width <= 0 || height <= 0) return source
            return Bitmap.createBitmap(source, left, top, width, height).also { if (it != source) source.recycle() }
        }

        override fun key(): String = "trimBleed($bleedLeft,$bleedTop,$bleedRight,$bleedBottom)"
    }
}
