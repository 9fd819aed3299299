/*
 * Accepts only memberships that are not guests and have a company.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Membership

val UserAction2 = { m: Membership -> !m.isGuest && m.company != null }
