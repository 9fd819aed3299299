/*
 * Forwards a named event to Event.dispatch; the one-argument form sends zero data, destination
 * zero and a null source.
 */
package com.dorderio.app;

import com.dorderio.app.model.Event;

public final class EventLogger {public static void logEvent(final String event) { logEvent(event, 0L, 0, null); }
public static void logEvent(final String event, final long data, final int destinationId, final Object sourceId) { Event.dispatch(new Event(event), data, destinationId, sourceId); }}
