@file:JvmName("Preconditions")

package com.pspdfkit.internal.utilities

import android.text.TextUtils
import java.util.concurrent.Callable

/**
 * Throws a [NullPointerException] with the given [message] if [value] is null.
 *
 * @param value The value to enforce as being not null.
 * @param message The message of the thrown [NullPointerException].
 * @return The [value] parameter.
 */
fun <T> requireNotNull(value: T?, message: String): T {
    if (value == null) {
        // Throws NullPointerException, unlike the argument helpers below, which throw
        // IllegalArgumentException.
        throw NullPointerException(message)
    }
    return value
}

fun <T> requireArgumentNotNull(argument: T?, argumentName: String): T {
    return requireArgumentNotNull(argument, argumentName, null)
}

/**
 * Throws an [IllegalArgumentException] if `argument` is null. The passed `argumentName`
 * will be used to generate a nice exception message.
 *
 * For Kotlin code, consider using an elvis operator instead, e.g.: `?: return`
 *
 * @param argument The argument to enforce as being not null.
 * @param argumentName The name of the argument used for an exception message.
 * @param additionalMessage An additional message that is passed to the exception.
 * @return The `argument` parameter.
 * @throws IllegalArgumentException Thrown if `argument` is null.
 */
fun <T> requireArgumentNotNull(
    argument: T?,
    argumentName: String,
    additionalMessage: String?
): T =
    argument ?: throw IllegalArgumentException(
        buildString {
            // With argumentName "page" and additionalMessage "Must be set.", this produces:
            // Argument 'page' may not be null. Must be set.
            append("Argument '")
            append(argumentName)
            append("' may not be null.")
            // A null additionalMessage appends nothing, so the message has no trailing space.
            additionalMessage?.let { message ->
                append(" ")
                append(message)
            }
        }
    )

/**
 * Checks if a list does not contain any null items and throws an [IllegalArgumentException]
 * if it does.
 *
 * @param argument The list to check.
 * @param exceptionMessage The message of the thrown [IllegalArgumentException].
 * @throws IllegalArgumentException Thrown if the list contains a null item.
 */
fun requireArgumentContainsNoNullItems(argument: Collection<*>, exceptionMessage: String) {
    // An empty collection passes. Only the elements are checked, and the collection itself is
    // non-null by type.
    if (argument.any { it == null }) {
        throw IllegalArgumentException(exceptionMessage)
    }
}

/**
 * Throws an [IllegalArgumentException] if the [argument] is null or empty.
 *
 * @param argument The [CharSequence] to check.
 * @param exceptionMessage The message of the thrown [IllegalArgumentException].
 * @throws IllegalArgumentException Thrown if the [argument] is null or empty.
 */
fun requireArgumentNotEmpty(argument: CharSequence?, exceptionMessage: String?) {
    // TextUtils.isEmpty is true only for null or length 0. A whitespace-only string like " "
    // passes.
    require(!TextUtils.isEmpty(argument), exceptionMessage)
}

/**
 * Throws an [IllegalArgumentException] if the [argument] is null or empty.
 *
 * @param argument The array to check.
 * @param exceptionMessage The message of the thrown [IllegalArgumentException].
 * @throws IllegalArgumentException Thrown if the [argument] is null or empty.
 */
fun requireArgumentNotEmpty(argument: Array<*>?, exceptionMessage: String?) {
    require(argument != null && argument.isNotEmpty(), exceptionMessage)
}

/**
 * Throws an [IllegalArgumentException] if the [argument] is null or empty.
 *
 * @param argument The collection to check.
 * @param exceptionMessage The message of the thrown [IllegalArgumentException].
 * @throws IllegalArgumentException Thrown if the [argument] is null or empty.
 */
fun requireArgumentNotEmpty(argument: Collection<*>?, exceptionMessage: String?) {
    require(argument != null && argument.isNotEmpty(), exceptionMessage)
}

/**
 * Throws an [IllegalStateException] if the [stateAssertion] is false.
 *
 * @param stateAssertion The state assertion to check.
 * @param exceptionMessage The message that is passed to the exception.
 * @throws IllegalStateException Thrown if the assertion is false.
 */
fun requireState(stateAssertion: Boolean, exceptionMessage: String?) {
    // Resolves to the file-private check below, not kotlin.check, so a null message is allowed.
    check(stateAssertion, exceptionMessage)
}

// Intentionally does nothing.
fun throwIfDebug(exception: Throwable) {}

// Intentionally does nothing.
fun assertThat(condition: Callable<Boolean>) {}

// Uses the standard library's default message when no message is given.
private fun require(value: Boolean, exceptionMessage: String?) {
    // This private function shadows kotlin.require inside this file. The qualified name is needed
    // to reach the standard library version instead of recursing.
    if (exceptionMessage != null) {
        kotlin.require(value) { exceptionMessage }
    } else {
        kotlin.require(value)
    }
}

// Uses the standard library's default message when no message is given.
private fun check(stateAssertion: Boolean, exceptionMessage: String?) {
    // Same shadowing as require: the unqualified name would call this function again.
    if (exceptionMessage != null) {
        kotlin.check(stateAssertion) { exceptionMessage }
    } else {
        kotlin.check(stateAssertion)
    }
}
