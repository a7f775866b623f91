/*
 * Receives a Reminder through its single method, onReminder.
 */
package com.lorvolia.app.util;

import com.lorvolia.app.model.Reminder;

public interface ReminderCallback {
    void onReminder(Reminder reminder);
}
