/*
 * Carries one avatar upload from the moment a storage token arrives to the updated profile screen.
 * onCredentials uploads uploadFile under the given key with the Qiniu SDK. On success onUploaded
 * copies the file into the per-user avatar cache, deletes both temp files and posts an
 * AvatarUpdateTask to the UI thread; on failure onError posts a toast. All fields are fixed at
 * construction and shared by these steps, and only the UI work moves to the main thread.
 */
package model;

import android.app.Activity;
import android.widget.ImageView;

import android.util.Log;

import com.lorvolia.app.AvatarUpdateTask;
import com.lorvolia.app.ProfileRequestCallback;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.ToastRunnable;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * 头像上传请求：拿到 /api/v2/qiniu/token 的凭证后，用七牛 SDK 把文件以 key 上传，
 * 结果交给 BackgroundTask 第 7 种处理（保存本地头像、更新资料）。
 */
public final class AvatarUploadRequest {
    public final File uploadFile;
    public final Activity activity;
    public final String userKey;
    public final File cacheFile;
    public final ImageView imageView;
    public final ProfileRequestCallback callback;

    public AvatarUploadRequest(File uploadFile, Activity activity, String userKey, File cacheFile, ImageView imageView, ProfileRequestCallback callback) {
        this.uploadFile = uploadFile;
        this.activity = activity;
        this.userKey = userKey;
        this.cacheFile = cacheFile;
        this.imageView = imageView;
        this.callback = callback;
    }

    /**
     * The upload host is Qiniu's unless the system property lorvolia.api.base (the setting that
     * points the app at another backend) names one.
     */
    public static UploadManager uploadManager() {
        String base = System.getProperty("lorvolia.api.base");
        // HttpUrl.parse yields null for text it cannot parse, so a malformed property falls back
        // to the default manager just like an absent one.
        HttpUrl target = base == null ? null : HttpUrl.parse(base);
        if (target == null) {
            return new UploadManager();
        }
        // The zone gets a single host:port entry. HttpUrl.port() fills in the scheme's default, so
        // a base with the https scheme and no port gives host:443 with HTTPS on.
        Configuration configuration = new Configuration.Builder()
                .zone(new FixedZone(new String[]{target.host() + ":" + target.port()}))
                .useHttps(target.isHttps())
                .build();
        return new UploadManager(configuration);
    }

    /** Runs on the token request's callback thread; the upload is synchronous there. */
    public void onCredentials(String token, String domain, String key) {
        // A fresh manager is built for each upload, and syncPut blocks this thread until the
        // upload ends.
        ResponseInfo info = uploadManager().syncPut(uploadFile, key, token, null);
        if (info.isOK()) {
            onUploaded(domain, key);
        } else {
            onError(info.error);
        }
    }

    /**
     * The uploaded file becomes the cached local avatar (a failed copy is only printed), the temp
     * files go, and the edit screen takes the new avatar, domain + "/" + key.
     * (This is the avatar branch of app.webpay.BackgroundTask, kind 7, which stays out of the build.)
     */
    private void onUploaded(String domain, String key) {
        File localFile = GuardAppUtils.getAvatarFile(activity, userKey);
        if (localFile.exists()) {
            localFile.delete();
        }
        // The file is copied in 4 KB chunks. On an IOException the partly written cache file stays
        // as it is, and the flow still goes on to delete the temp files and update the screen.
        try (FileInputStream bis = new FileInputStream(uploadFile);
             FileOutputStream bos = new FileOutputStream(localFile)) {
            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = bis.read(buf)) != -1) {
                bos.write(buf, 0, bytesRead);
            }
            Log.d("AvatarCacheManager", "保存本地头像成功：" + localFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both temp files are deleted only after the copy, since uploadFile is the copy's source.
        cacheFile.delete();
        uploadFile.delete();
        // The new avatar URL is domain, then "/", then key, so domain d and key k give d/k. The
        // bare key is passed along as well.
        activity.runOnUiThread(new AvatarUpdateTask(activity, imageView, userKey, callback, key, domain + "/" + key));
    }

    /** A null message shows the generic error text. */
    public void onError(String message) {
        String errorMsg = "上传失败: " + (message != null ? message : "未知错误");
        activity.runOnUiThread(new ToastRunnable(callback, errorMsg, 1));
    }
}
