/*
 * Unbound reference to TemplatePlaceholderGroup.entries: given a group, it returns that group's
 * entries.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.TemplatePlaceholderGroup

private val PendingResizeEntriesRef = TemplatePlaceholderGroup::entries
