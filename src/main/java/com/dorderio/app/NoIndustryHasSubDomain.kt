/*
 * True when no industry's subDomain equals workspace, and also for an empty list.
 */
package com.dorderio.app

import com.dorderio.app.model.Industry

fun noIndustryHasSubDomain(industries: List<Industry>, workspace: String) = industries.all { it.subDomain != workspace }
