/*
 * A single-method callback, so a lambda can stand in for it wherever DrawableCache.loadDrawable
 * expects a receiver.
 */
package com.lorvolia.app.util;

import android.graphics.drawable.Drawable;

/**
 * Receives an app icon from DrawableCache.loadDrawable. A null drawable means the icon could not
 * be loaded, and the receiver shows its fallback image.
 */
public interface IconCallback {
    void applyDrawable(Drawable drawable);
}
