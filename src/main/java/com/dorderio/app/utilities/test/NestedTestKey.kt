package com.dorderio.app.utilities.test

/** A key on a list whose rows carry keys of their own (projects.folderList, projects.projectList). */
open class NestedTestKey : TestKey()
