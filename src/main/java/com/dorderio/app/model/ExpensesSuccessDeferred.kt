/*
 * Fetches expenses and returns only the success value of the result.
 */
package com.dorderio.app.model

suspend fun FormatsRepository.expensesSuccessDeferred() = fetchExpenses().success
