package di

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The coroutine dispatchers handed out by injection under @Named("Dispatchers"): io for file and
 * network work, main for the UI.
 */
class AppDispatchers(
    val io: CoroutineDispatcher,
    val main: CoroutineDispatcher
)
