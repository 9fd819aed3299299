/*
 * Runs as a one-step suspend lambda that calls contactSupport on the activity with a tag built
 * from the billing result's response code. Each invoke builds a fresh instance through create and
 * runs it at state 0, and a resume in any other state throws.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.dorderio.app.activity

import com.dorderio.app.utilities.contactSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function1

internal class DowngradeActivityKeepSubscription(private val activity: DowngradeActivity, private val billingResult: com.android.billingclient.api.BillingResult, completion: Continuation<Unit>?) :
    SuspendLambda(1, completion as Continuation<Any?>?),
    Function1<Continuation<Unit>, Any?> {

    /**
     * Resume state, and only state 0 is handled; invokeSuspend never changes it.
     */
    private var label = 0

    override fun invoke(c: Continuation<Unit>): Any? = (create(c) as DowngradeActivityKeepSubscription).invokeSuspend(Result.success(Unit))

    /**
     * Copies the activity and billing result into a new instance tied to continuation c, so each
     * invoke starts from label 0.
     */
    override fun create(c: Continuation<*>): Continuation<Unit> = DowngradeActivityKeepSubscription(activity, billingResult, c as Continuation<Unit>)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // Rethrows any failure that was passed in before doing any work.
                result.getOrThrow()
                // For example, a response code of 7 yields the tag keep_subscription_7.
                activity.contactSupport("keep_subscription_${billingResult.responseCode}")
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
