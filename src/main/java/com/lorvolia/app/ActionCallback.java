/*
 * Callback with separate hooks for a confirmed and a cancelled action.
 */
package com.lorvolia.app;

public interface ActionCallback {
    void onCancel();

    void onConfirm();
}
