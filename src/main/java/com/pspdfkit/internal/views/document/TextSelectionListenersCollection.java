/*
 * Keeps two listener collections, one for text selection changes and one for entering and leaving
 * text selection mode, and passes dispatcher events on to them. Every notify method first asks the
 * threading module to check that it runs on the UI thread. The add, remove and clear methods make
 * no such check. The before-change notification lets listeners stop a selection change, while the
 * other notifications go to every registered listener.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.TextSelectionEventDispatcher;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/**
 * Class that holds text selection listener collections and notifies them when needed.
 */
public class TextSelectionListenersCollection implements TextSelectionEventDispatcher {

    @NonNull private final ListenerCollection<TextSelectionManager.OnTextSelectionModeChangeListener> textSelectionModeChangeListeners =
            new ListenerCollection<>();
    @NonNull private final ListenerCollection<TextSelectionManager.OnTextSelectionChangeListener> textSelectionChangeListeners =
            new ListenerCollection<>();

    /**
     * Shared by all four notify methods. The message is passed to the threading module's UI thread
     * check.
     */
    private void ensureUiThread() {
        Modules.getThreading().ensureUiThread("Text selection listeners touched on non ui thread.");
    }

    @Override
    public void addOnTextSelectionChangeListener(@NonNull TextSelectionManager.OnTextSelectionChangeListener listener) {
        textSelectionChangeListeners.add(listener);
    }

    @Override
    public void addOnTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        textSelectionModeChangeListeners.add(listener);
    }

    /**
     * Empties both collections at once, covering change listeners and mode listeners.
     */
    public void clear() {
        textSelectionChangeListeners.clear();
        textSelectionModeChangeListeners.clear();
    }

    @Override
    public void notifyAfterTextSelectionChanged(@Nullable TextSelection oldTextSelection, @Nullable TextSelection textSelection) {
        ensureUiThread();
        for (final TextSelectionManager.OnTextSelectionChangeListener listener : textSelectionChangeListeners) {
            listener.onAfterTextSelectionChange(oldTextSelection, textSelection);
        }
    }

    /**
     * Acts as a veto. Listeners are asked in turn, and the first one that returns false ends the
     * loop, so the remaining listeners are not asked. For example, with listeners A returning
     * true, B returning false and C, C is never called and the result is false. With no listeners
     * registered, the change is allowed and true is returned.
     */
    @Override
    public boolean notifyBeforeTextSelectionChanged(@Nullable TextSelection oldTextSelection, @Nullable TextSelection textSelection) {
        ensureUiThread();
        for (final TextSelectionManager.OnTextSelectionChangeListener listener : textSelectionChangeListeners) {
            if (!listener.onBeforeTextSelectionChange(oldTextSelection, textSelection)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void notifyTextSelectionModeEntered(@NonNull TextSelectionController textSelectionController) {
        ensureUiThread();
        for (final TextSelectionManager.OnTextSelectionModeChangeListener listener : textSelectionModeChangeListeners) {
            listener.onEnterTextSelectionMode(textSelectionController);
        }
    }

    @Override
    public void notifyTextSelectionModeExited(@NonNull TextSelectionController textSelectionController) {
        ensureUiThread();
        for (final TextSelectionManager.OnTextSelectionModeChangeListener listener : textSelectionModeChangeListeners) {
            listener.onExitTextSelectionMode(textSelectionController);
        }
    }

    @Override
    public void removeOnTextSelectionChangeListener(@NonNull TextSelectionManager.OnTextSelectionChangeListener listener) {
        textSelectionChangeListeners.remove(listener);
    }

    @Override
    public void removeOnTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        textSelectionModeChangeListeners.remove(listener);
    }
}
