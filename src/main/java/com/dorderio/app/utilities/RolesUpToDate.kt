package com.dorderio.app.utilities

/** Whether the user's roles in the active workspace are known (read with the account); else the account is read again. */
fun rolesUpToDate(): Boolean = getActiveCompany()?.roles?.isNotEmpty() == true
