/*
 * Glide listener that, once the avatar drawable has loaded, requests the same URL again as a
 * Bitmap and hands it to AvatarSaveTarget, which writes it to the local file named by cacheKey.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * 远程头像加载成功后，下载 Bitmap 并交给 AvatarSaveTarget 保存到本地。
 */
public final class AvatarLoader implements com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {

    public final String avatarUrl;
    public final Context context;
    public final String cacheKey;

    public AvatarLoader(Context context, String avatarUrl, String cacheKey) {
        this.avatarUrl = avatarUrl;
        this.context = context;
        this.cacheKey = cacheKey;
    }
    
    public boolean onResourceReady(android.graphics.drawable.Drawable drawable, Object model, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        Log.d("AvatarCacheManager", "远程头像加载成功：" + avatarUrl);
        com.bumptech.glide.RequestManager glideRequestManager = com.bumptech.glide.Glide.with(context);
        // Memory and disk caches are skipped so this second request fetches the image again
        // instead of reusing a cached copy.
        com.bumptech.glide.RequestBuilder<Bitmap> request = glideRequestManager.asBitmap()
                .load(avatarUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true);
        // 尝试加载并保存 bitmap
        request.into(new AvatarSaveTarget(context, cacheKey));
        // Returning false lets Glide still deliver the drawable to the original target.
        return false;
    }

    @Override
    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, boolean isFirstResource) {
        // On failure nothing is saved, and returning false leaves Glide's normal failure handling
        // in place.
        return false;
    }

}
