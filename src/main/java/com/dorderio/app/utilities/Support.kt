package com.dorderio.app.utilities

import com.dorderio.pdf.R

/**
 * Entries without arguments use the report_an_issue subject and keep noMinCharacters false.
 */
enum class Support(val subjectId: Int = R.string.report_an_issue, val noMinCharacters: Boolean = false) {
    CRASH(R.string.report_a_crash, true),
    LIVE_BUG,
    FEATURE_REQUEST(R.string.request_a_feature),
    UNHAPPY,
    PURCHASE(noMinCharacters = true),
    CANCELATION,
    COPYRIGHT(R.string.report_copyright_infringement, true);
}
