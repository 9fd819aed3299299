// Stand-in for the myTarget ads SDK's debug switch (com.my.target, not served here).
package com.my.target

object DebugSettings {
    @JvmField
    var enabled = false
}
