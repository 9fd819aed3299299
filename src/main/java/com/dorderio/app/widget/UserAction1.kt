/*
 * A predicate that accepts every membership, whatever its fields.
 */
package com.dorderio.app.widget

import com.dorderio.app.model.Membership

val UserAction1 = { _: Membership -> true }
