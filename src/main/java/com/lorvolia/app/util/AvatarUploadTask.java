/*
 * Holder of everything one avatar upload needs between copying the cropped image and requesting
 * the upload token. All fields are final and set once in the constructor, and the class does no
 * work itself; the steps that receive it read its fields.
 */
package com.lorvolia.app.util;

import android.app.Activity;
import android.widget.ImageView;

import com.lorvolia.app.ProfileRequestCallback;

import java.io.File;

/**
 * What an avatar upload needs once the cropped image is copied: the edit screen, the user key the
 * file is stored under, the cropped copy in the cache, the preview to refresh and the profile
 * callback. The background upload (PostedTask kind 6) hands it to DispatchRunnable 1,
 * which asks for the upload token.
 */
public final class AvatarUploadTask {
    public final Activity activity;
    public final String key;
    public final File cacheFile;
    public final ImageView imageView;
    public final ProfileRequestCallback callback;

    public AvatarUploadTask(Activity activity, String key, File cacheFile, ImageView imageView, ProfileRequestCallback callback) {
        this.activity = activity;
        this.key = key;
        this.cacheFile = cacheFile;
        this.imageView = imageView;
        this.callback = callback;
    }
}
