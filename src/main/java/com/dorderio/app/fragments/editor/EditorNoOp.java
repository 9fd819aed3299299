/*
 * Offers one static method whose body does nothing when called.
 */
package com.dorderio.app.fragments.editor;

public final class EditorNoOp {

    public static void noOp() {

    }
}
