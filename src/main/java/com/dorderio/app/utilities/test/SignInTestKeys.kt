@file:Suppress("ClassName")

package com.dorderio.app.utilities.test

object popup {
    object button {
        object cancel : TestKey()
    }
}

object signIn {
    object emailAlreadyExists {
        object button {
            object login : TestKey()
            object forgotPassword : TestKey()
        }
    }
}

object register {
    object checkBox {
        object terms : TestKey()
        object privacy : TestKey()
    }
}
