package com.dorderio.multiplatform.data.core.service

import kotlinx.coroutines.CoroutineDispatcher

/** A source of server data; its calls run on [ioDispatcher]. */
abstract class RemoteDataSource(protected val ioDispatcher: CoroutineDispatcher)
