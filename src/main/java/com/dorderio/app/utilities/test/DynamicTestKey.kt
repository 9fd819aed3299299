package com.dorderio.app.utilities.test

/** A key with a part given at use: "brandKit.button.%s" with ("Logo") gives "brandKit.button.Logo". */
open class DynamicTestKey : PlaceholderTestKey() {
    override fun key(vararg args: Any?) = key("$baseKey.%s", *args)
}
