/*
 * Exposes the shared isCompanyFlow flag as a plain Boolean function.
 */
package com.dorderio.app

import com.dorderio.app.utilities.isCompanyFlow

fun companyFlowCheck(): Boolean = isCompanyFlow
