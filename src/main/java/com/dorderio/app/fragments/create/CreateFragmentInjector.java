package com.dorderio.app.fragments.create;

/**
 * A fragment entry point that DaggerComponents' FragmentComponent implements. The screen it stands
 * for is not in this tree, so it declares no injection method.
 */
public interface CreateFragmentInjector {
}
