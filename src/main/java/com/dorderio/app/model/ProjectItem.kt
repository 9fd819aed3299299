package com.dorderio.app.model

/** An entry of a designs list (Projects): a design or PDF project. */
interface ProjectItem
