package com.dorderio.core.util

/** A screen that a session start neither checks the account of nor shows an offer over. */
interface SessionExemptActivity
