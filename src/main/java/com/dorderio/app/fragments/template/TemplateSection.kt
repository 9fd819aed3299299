package com.dorderio.app.fragments.template

import com.dorderio.app.model.LayoutFormat

/** The templates section a row of the templates overview shows: its title, and the layout format "see all" opens (none for a campaign). */
class TemplateSection(val title: String, val layoutFormat: LayoutFormat?)
