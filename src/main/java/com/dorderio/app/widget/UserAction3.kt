/*
 * True only for non-guest memberships whose company is not null.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Membership

val UserAction3 = { m: Membership -> !m.isGuest && m.company != null }
