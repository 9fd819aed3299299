package com.pspdfkit.internal.undo;

import java.util.HashMap;
import java.util.Map;

public class UndoExecutorRegistry {
    /**
     * One executor per edit class. Putting a second executor for the same class replaces the
     * first.
     */
    private final HashMap<Class<? extends Edit>, UndoExecutor> executors = new HashMap<>();

    public <T extends Edit> UndoExecutor<T> getExecutor(final Class<? extends T> editClass) {
        // An exact class match wins over any match through a superclass.
        UndoExecutor executor = executors.get(editClass);
        if (executor != null) {
            return executor;
        }

        // HashMap iteration order is unspecified. If several registered superclasses accept the
        // class, which executor is returned is not defined.
        for (final Map.Entry<Class<? extends Edit>, UndoExecutor> entry : executors.entrySet()) {
            final UndoExecutor value = entry.getValue();
            if (entry.getKey().isAssignableFrom(editClass) && value.canHandleDerivedEditClass(editClass)) {
                return value;
            }
        }

        // This method never returns null. An unmatched class always throws.
        throw new IllegalArgumentException("Unregistered Edit class " + editClass + " requests UndoExecutor.");
    }

    public <T extends Edit> void putExecutor(UndoExecutor<T> executor) {
        executors.put(executor.getEditClass(), executor);
    }

    public <T extends Edit> void removeExecutor(UndoExecutor<T> executor) {
        // Removal is by class key, so it removes whatever executor is registered for that class,
        // even a different instance.
        executors.remove(executor.getEditClass());
    }

    /**
     * Retrieves an executor using the class of the specified instance.
     *
     * @param edit Edit instance whose class should be used to retrieve the executor.
     * @return An executor that can handle the provided instance.
     */
    public <T extends Edit> UndoExecutor<? super T> retrieveExecutor(T edit) {
        return getExecutor(edit.getClass());
    }
}
