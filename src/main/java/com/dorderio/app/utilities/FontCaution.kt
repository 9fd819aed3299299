package com.dorderio.app.utilities

import com.dorderio.core.base.getDefaultPreferences

/**
 * Fonts of imported PDFs are handled with caution (the user confirms the rights to them); on unless the setting
 * "font_cautious" turns it off, as "payment_cautious" does for payments.
 */
val fontCautious: Boolean get() = getDefaultPreferences().getBoolean("font_cautious", true)
