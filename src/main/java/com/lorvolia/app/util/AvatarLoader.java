package com.lorvolia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/**
 * 远程头像加载成功后，下载 Bitmap 并交给 AvatarSaveTarget 保存到本地。
 */
public final class AvatarLoader {

    public final String avatarUrl;
    public final Context context;
    public final String cacheKey;

    public AvatarLoader(Context context, String avatarUrl, String cacheKey) {
        this.avatarUrl = avatarUrl;
        this.context = context;
        this.cacheKey = cacheKey;
    }
    
    /**
     * Runs after the remote avatar has loaded: ignores the drawable, requests the same url again
     * as a Bitmap and hands the result to AvatarSaveTarget, which writes it under cacheKey.
     */
    public void onDrawableLoaded(Object drawable) {
        Log.d("AvatarCacheManager", "远程头像加载成功：" + avatarUrl);
        com.bumptech.glide.k_2 glideRequestManager = com.bumptech.glide.b_2.b(context).b(context);
        Context requestContext = glideRequestManager.b;
        com.bumptech.glide.b_2 glide = glideRequestManager.a;
        com.bumptech.glide.i_2 request = (com.bumptech.glide.i_2) ((com.bumptech.glide.i_2) new com.bumptech.glide.i_2(glide,
                glideRequestManager, Bitmap.class, requestContext).a(com.bumptech.glide.k_2.l).y(avatarUrl).d(r1.k_2.b)).m();
        // 尝试加载并保存 bitmap
        request.v(new AvatarSaveTarget(context, cacheKey), request);
    }

}
