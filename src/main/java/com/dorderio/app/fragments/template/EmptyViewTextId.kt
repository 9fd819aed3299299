/*
 * Yields a lambda giving the nothing_here_yet string id in company flow, otherwise 0.
 */
package com.dorderio.app.fragments.template

import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.pdf.R

private val TemplateSection.EmptyViewTextId get() = { if (isCompanyFlow) R.string.nothing_here_yet else 0 }
