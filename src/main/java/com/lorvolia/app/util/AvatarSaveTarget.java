/*
 * Glide target that writes a downloaded bitmap as JPEG at quality 90 to the avatar file that
 * GuardAppUtils.getAvatarFile derives from cacheFileName.
 */
package com.lorvolia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AvatarSaveTarget extends com.bumptech.glide.request.target.CustomTarget<Bitmap> {
    public final Context context;
    public final String cacheFileName;

    public AvatarSaveTarget(Context context, String cacheFileName) {
        // The no-argument CustomTarget constructor requests the image at its original size.
        super();
        this.context = context;
        this.cacheFileName = cacheFileName;
    }

    @Override
    public void onResourceReady(Bitmap bitmapObj, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) bitmapObj;
        Log.d("AvatarCacheManager", "✅ Bitmap 下载成功，准备保存");
        File targetFile = GuardAppUtils.getAvatarFile(this.context, this.cacheFileName);
        // Any earlier avatar file is removed first so the new one replaces it.
        if (targetFile.exists()) targetFile.delete();
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            Log.d("AvatarCacheManager", "✅ 已保存本地头像：" + targetFile.getAbsolutePath());
        } catch (IOException e) {
            Log.w("AvatarCacheManager", "❌ 保存头像失败：" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    public void onLoadFailed(Drawable e) {
        Log.w("AvatarCacheManager", "❌ Bitmap 下载失败");
    }

    /**
     * No bitmap is held after saving, so a cleared load has nothing to release.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {

    }
}
