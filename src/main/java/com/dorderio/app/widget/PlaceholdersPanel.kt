package com.dorderio.app.widget

/**
 * The panel a template's placeholder group forms ([com.dorderio.app.fragments.create.PlaceholdersGroupForm])
 * are shown in: a form there keeps its selection shown. No panel of the build hosts one yet.
 */
interface PlaceholdersPanel
