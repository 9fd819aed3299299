/*
 * A click selects the palette built from the item at that position, but only if the screen can
 * proceed and is idle. It also clears any selected color and updates the preview.
 */
package com.dorderio.app.fragments.library

class PaletteClickListener(colors: BrandKitColors) : (Int) -> Unit {

    private val colors = colors

    override fun invoke(position: Int) {
        if (colors.canProceed() && colors.isIdle) {
            colors.selectedColor = null
            colors.selectedPalette = colors.toPalette(colors.items[position])
            colors.updatePreview()
        }
    }
}
