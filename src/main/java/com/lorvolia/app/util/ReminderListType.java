/*
 * Gson type token capturing List<Reminder>, an element type that erasure would otherwise lose.
 */
package com.lorvolia.app.util;

import com.google.gson.reflect.TypeToken;
import com.lorvolia.app.model.Reminder;

import java.util.List;

class ReminderListType extends TypeToken<List<Reminder>> {}
