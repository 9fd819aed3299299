package com.dorderio.app.activity;

/**
 * An activity entry point that DaggerComponents' ActivityComponent implements. The screen it stands
 * for is not in this tree, so it declares no injection method.
 */
public interface ShareActivityInjector {
}
