package com.dorderio.app.utilities.test

/** The scheduler's times: their list, the add button and a time's delete button. */
object scheduler {
    object timeList : TestKey()

    object button {
        object addDayAndHour : TestKey()
    }

    object cell {
        object delete : TestKey()
    }
}

/** The social accounts picker: its list of accounts. */
object socialAccounts {
    object socialAccountList : TestKey()
}
