package com.dorderio.app.di

import javax.inject.Qualifier

/** Marks the application-wide coroutine scope that runs on the io dispatcher. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IOScope
