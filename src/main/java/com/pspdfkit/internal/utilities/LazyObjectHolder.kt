package com.pspdfkit.internal.utilities

import android.annotation.SuppressLint
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableMaybeObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.concurrent.Executors

/**
 * Represents a class that holds an object instance that may only be instantiated later.
 * Clients can pass a function to be executed using the instantiated object once it is available. If the
 * object has already been initialized, the function may be executed immediately. Functions are executed
 * in the order in which they were passed to `execute(Function)`.
 */
@StabilityInferred(parameters = 0)
internal class LazyObjectHolder<T : Any> {

    interface Function<T> {
        fun apply(target: T)
    }

    /**
     * The executor has a single thread, so work submitted to it runs one item at a time, in
     * submission order.
     */
    private var tasksExecutor = Executors.newSingleThreadExecutor()
    private var tasksScheduler: Scheduler = Schedulers.from(tasksExecutor)
    private var disposables = CompositeDisposable()

    /**
     * Null means not initialized. The `T : Any` bound rules out a held value that would read as
     * unset.
     */
    private var lazyObject: T? = null
    private var tasksSubject = ReplaySubject.P8<T>(1)

    private var asyncErrorHandler: io.reactivex.rxjava3.functions.Consumer<Throwable>? = null

    constructor()

    /**
     * A holder built with an instance starts out initialized.
     */
    constructor(instance: T) {
        notifyObjectInitialized(instance)
    }

    /**
     * Whether this object has already been initialized or not.
     */
    fun isInitialized(): Boolean {
        return lazyObject != null
    }

    /**
     * Whether or not this object has outstanding attempts at executing functions with this object.
     */
    fun hasEnqueuedTasks(): Boolean {
        return tasksSubject.J8()
    }

    /**
     * Notifies this holder that the instance has been initialized.
     * Functions that had previously been posted to the queue by calling `execute(Function)`
     * will be executed. Once this returns, calling `get()` will return the object.
     *
     * @param target The object for which this holder has been waiting to be initialized.
     */
    fun notifyObjectInitialized(target: T) {
        // Only the first instance is kept. Later targets are ignored until finish() resets the
        // holder.
        if (lazyObject != null) {
            // We've finished all the initialization at this point, this call is basically redundant.
            return
        }
        // Assigned before the subject is fed, so get() already returns the instance while waiting
        // functions run.
        lazyObject = target
        if (!tasksSubject.I8()) {
            tasksSubject.onNext(target)
            tasksSubject.onComplete()
        }
    }

    /**
     * Convenience method that returns this object instance wrapped into an RxJava operator.
     * The operator will be completed once the [LazyObjectHolder] has been initialized.
     * Note that this works regardless of whether or not the holder itself has been initialized.
     *
     * @return [Single] that emits an instance of the lazy-loaded object once it has been initialized.
     */
    fun getAsync(): Single<T> {
        // A local copy lets the null check and the emitted value come from one read of the mutable
        // field.
        val lazyObject = lazyObject
        return if (lazyObject != null) {
            Single.just(lazyObject)
        } else tasksSubject.f2(0).O1(tasksScheduler).h1(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * Executes a function using the object. Other calls to this method that were made previously for which the
     * functions have not yet been executed will have their functions executed before the function being posted.
     *
     * @param function The function to be executed once the object has been initialized
     * @param forceQueueingOnSubject Whether the function is always queued instead of being executed right away.
     */
    @JvmOverloads
    @SuppressLint("CheckResult")
    fun execute(function: Function<T>, forceQueueingOnSubject: Boolean = false) {
        // Captured now, so a handler set later does not apply to functions queued by this call.
        val asyncErrorHandler = asyncErrorHandler

        // If the object is available, we're on the UI thread and no tasks have been enqueued, execute the task.
        // Otherwise, we enqueue it so that earlier tasks are executed before the newest one.
        if (lazyObject != null && !forceQueueingOnSubject && !tasksSubject.J8() && Modules.getThreading().isUiThread) {
            // Exceptions here go straight to the caller and bypass asyncErrorHandler.
            function.apply(lazyObject!!)
        } else {
            val observer = object : DisposableMaybeObserver<T>() {
                override fun onSuccess(target: T) {
                    try {
                        function.apply(target)
                    } catch (exception: Throwable) {
                        // With no handler set, the exception is rethrown out of onSuccess.
                        asyncErrorHandler ?: throw exception
                        try {
                            asyncErrorHandler.accept(exception)
                        } catch (throwableFromHandler: Throwable) {
                            io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(throwableFromHandler)
                            // An exception from the handler itself is logged, not propagated.
                            PdfLog.w("PSPDF.LazyObjectHolder", throwableFromHandler, "Custom error handler illegally threw unhandled exception.")
                        }

                    }
                }

                override fun onError(throwable: Throwable) {
                    // On error the function is never applied; the error is only logged.
                    PdfLog.e("PSPDF.LazyObjectHolder", throwable, throwable.message)
                }

                override fun onComplete() {
                    // Nothing to be done here.
                }
            }
            tasksSubject
                    .d2(0L)
                    .W1(tasksScheduler)
                    .o1(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .a(observer)
            // Kept in disposables, which finish() acts on before the subject is replaced.
            disposables.b(observer)
        }
    }

    /**
     * Sets an error handler for asynchronous access to the lazy object holder that is used
     * if an error is thrown in the `apply()` method of a [Function].
     *
     * @param asyncErrorHandler The new handler.
     */
    fun setAsyncErrorHandler(asyncErrorHandler: io.reactivex.rxjava3.functions.Consumer<Throwable>?) {
        this.asyncErrorHandler = asyncErrorHandler
    }

    /**
     * Retrieves the object. If it hasn't been initialized yet, an [IllegalStateException] will be thrown.
     *
     * @return The object wrapped by this [LazyObjectHolder].
     */
    fun getNonNull(): T {
        Preconditions.requireState(lazyObject != null, "lazy object was null")
        return lazyObject!!
    }

    /**
     * Retrieves the object. If it hasn't been initialized yet, it will return null.
     *
     * @return The object wrapped by this [LazyObjectHolder], possibly `null`.
     */
    fun get(): T? {
        return lazyObject
    }

    /**
     * Clears the held object, disposes pending tasks and resets the task queue.
     */
    fun finish() {
        // This must be read before the field is cleared, because isInitialized() checks
        // lazyObject.
        val wasInitialized = isInitialized()
        lazyObject = null
        disposables.e()
        if (wasInitialized) {
            tasksSubject.onComplete()
        }
        // A fresh subject together with a null lazyObject lets notifyObjectInitialized()
        // initialize the holder again.
        tasksSubject = ReplaySubject.P8<T>(1)
        tasksExecutor.shutdown()
        tasksExecutor = Executors.newSingleThreadExecutor()
        tasksScheduler = Schedulers.from(tasksExecutor)
    }
}
