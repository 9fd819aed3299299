/*
 * Page features are allowed only for premium users, as isPremium() reports.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.isPremium

fun canProceedWithPages() = isPremium()
