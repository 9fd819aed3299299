/*
 * Formats an entry as value_key; for example, value 3 and key "pro" give "3_pro", and a null key
 * prints as null.
 */
package com.dorderio.app.utilities

class CreditEntryLabel : (Map.Entry<String?, Int>) -> CharSequence {
    override fun invoke(kv: Map.Entry<String?, Int>): CharSequence =
        "${kv.value}_${kv.key}"
}
