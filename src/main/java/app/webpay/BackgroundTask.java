/*
 * Runs one of nine background or UI jobs, or a default one, on a single Runnable chosen by the
 * kind code fixed at construction. Each constructor fills the untyped target, argument and extra
 * slots, and run casts them to whatever its case expects. Several cases hand results across
 * threads: kind 1 posts to a Handler, kind 4 blocks on a latch until a fetch callback fills a
 * holder, kind 7 counts down a latch another thread waits on, and kind 8 notifies a monitor when
 * starting an activity fails. Kinds outside 0 to 8 fall to the default case, which delegates to
 * PayTask.
 */
package app.webpay;

import M.d0_2;
import M.i0_2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.x_2;
import androidx.fragment.app.S_2;

import anim.AnimatorTracker;
import avatar.AvatarUpload;
import callback.CallbackTask;
import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayTask;
import com.lorvolia.app.AvatarUpdateTask;
import com.lorvolia.app.ProfileRequestCallback;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.InsetsListener;
import com.lorvolia.app.util.MessageTask;
import common.ActivityLaunch;
import common.CollectionUtils;
import common.PayLog;
import download.DownloadSpec;
import holder.StringPair;
import app.image.TaggedImageTarget;
import model.ResultEntry;
import model.ResultGroup;
import offline.DownloadRecord;
import order.PayRequest;
import pay.PayState;
import pay.ServiceClient;
import results.ResultStore;
import service.ServiceRequest;
import stats.StatLogger;
import sync.LatchWaiter;
import text.KeyValidator;
import upload.UploadResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import request.DelayedPost;

/** Runnable whose work is chosen by {@code kind}. */
public final class BackgroundTask implements Runnable {

    /**
     * Selects the case in run(); it is final, so one instance always does the same job.
     */
    public final int kind;
    /**
     * The three slots are untyped; each case casts them to what its constructor stored, so a kind
     * paired with other slot contents fails with ClassCastException.
     */
    public Object target;
    public Object argument;
    public Object extra;

    /**
     * Selects kind 1 but leaves every slot null, so target (a J.d_2), argument (a J.e_2) and extra
     * (a Handler) must be assigned before run.
     */
    public BackgroundTask() {
        this.kind = 1;
    }

    /**
     * Generic form for kinds without a dedicated constructor; note that extra comes first in the
     * parameter list.
     */
    public BackgroundTask(Object extra, Object target, Object argument, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Kind 4: the request goes to target, the client to argument and the download spec to extra.
     */
    public BackgroundTask(ServiceRequest request, ServiceClient client, DownloadSpec spec) {
        this.kind = 4;
        this.target = request;
        this.argument = client;
        this.extra = spec;
    }

    /**
     * Kind 7: the upload target, the upload result and the latch waiter go to target, argument and
     * extra.
     */
    public BackgroundTask(TaggedImageTarget uploadTarget, String path, UploadResult result, JSONObject response,
            LatchWaiter waiter) {
        this.kind = 7;
        this.target = uploadTarget;
        this.argument = result;
        this.extra = waiter;
    }

    /**
     * Kind 2: view, listener and animator go to target, argument and extra.
     */
    public BackgroundTask(View view, i0_2 insets, InsetsListener listener, ValueAnimator animator) {
        this.kind = 2;
        this.target = view;
        this.argument = listener;
        this.extra = animator;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The listener keeps this task so its click can reach the SslErrorHandler in
                // argument, the PayContext in extra and the activity in target.
                SslErrorDialogListener listener1 = new SslErrorDialogListener(this);
                H5PayActivity activity = (H5PayActivity) target;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                if (!TextUtils.isEmpty("确定")) builder.setNegativeButton("确定", listener1);
                builder.setTitle("安全警告");
                builder.setMessage("安全连接证书校验无效，将无法保证访问数据的安全性，请安装支付宝后重试。");
                Dialog dialog = builder.create();
                // Outside touches do not dismiss the dialog, and key events go to BackKeyListener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new BackKeyListener());
                // A failure to show is caught and logged under the mspl tag, so this case never
                // throws out of run.
                try {
                    dialog.show();
                } catch (Throwable t1) {
                    PayLog.warn("mspl", "showDialog ");
                    StringWriter sw = new StringWriter();
                    t1.printStackTrace(new PrintWriter(sw));
                    sw.toString();
                }
                break;
            }
            case 1: {
                Object result = null;
                // Any exception from call leaves result null, and that null result is still
                // posted.
                try {
                    J.d_2 callable = (J.d_2) target;
                    result = callable.call();
                } catch (Exception ignore) {
                }
                // The callback from argument and the result are wrapped together and posted to the
                // Handler held in extra, so delivery happens on that handler's thread.
                DelayedPost handler = new DelayedPost((J.e_2) argument, result, 5, false);
                Handler mainHandler = (Handler) extra;
                mainHandler.post(handler);
                break;
            }
            case 2: {
                View view = (View) target;
                InsetsListener listener = (InsetsListener) argument;
                ValueAnimator anim = (ValueAnimator) extra;
                // The d0_2.h call runs before the animator starts.
                d0_2.h(view, listener);
                anim.start();
                break;
            }
            case 3: {
                String key = (String) target;
                // The key is validated before either half of the pair is written.
                KeyValidator.validate(key);
                // Both halves are written while holding this task's monitor, so another thread
                // synchronizing on the same task sees either the old pair or the new one.
                synchronized (this) {
                    StringPair.setFirst((StringPair) extra, key);
                    StringPair.setSecond((StringPair) extra, (String) argument);
                }
                break;
            }
            case 4: {
                ResultStore instance = ResultStore.instance;
                ServiceClient client = (ServiceClient) argument;
                String[] syncResult = null;
                // With a null client, syncResult stays null and update receives null rather than
                // an empty array.
                if (client != null) {
                    DownloadSpec spec = (DownloadSpec) extra;
                    final LatchWaiter latch = new LatchWaiter();
                    final ResultGroup[] resultHolder = new ResultGroup[] { null };
                    // The holder is a one-element array so the callback can store the group into
                    // it; it is read only after latch.await() returns, which blocks the running
                    // thread until the latch is released.
                    client.fetch((ServiceRequest) target, spec, new CallbackTask(resultHolder, latch, 10));
                    latch.await();
                    ResultGroup requestResult = resultHolder[0];
                    // A missing group yields an empty array rather than null.
                    if (requestResult == null) {
                        syncResult = new String[0];
                    } else {
                        // Flatten the values of every non-null entry into one array
                        ArrayList list = new ArrayList<>();
                        ArrayList entries = requestResult.entries;
                        if (!CollectionUtils.isEmpty(entries)) {
                            for (ResultEntry entry : (ArrayList<ResultEntry>) entries) {
                                if (entry != null) {
                                    ArrayList values = entry.values;
                                    if (values != null) {
                                        list.addAll(values);
                                    }
                                }
                            }
                        }
                        // For example, entries A with values x and y, then null, then B with null
                        // values, then C with value z, flatten to x, y, z.
                        syncResult = (String[]) list.toArray(new String[0]);
                    }
                }
                // update receives one of three things: null (no client), an empty array (no
                // group), or the flattened values.
                instance.update(syncResult);
                break;
            }
            case 5: {
                String dir = ((DownloadRecord) extra).dir;
                File dirFile = new File(dir);
                // An existing directory is passed to x_2.e before mkdir is called on the same
                // path.
                if (dirFile.exists()) {
                    x_2.e(dir);
                }
                dirFile.mkdir();

                String downloadUrl = ((DownloadSpec) target).url;
                // The archive is always written to downloading.zip inside the record's directory.
                String tmpPath = ((DownloadRecord) extra).dir + "/downloading.zip";
                CallbackTask downloadListener = (CallbackTask) argument;

                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    int status = connection.getResponseCode();
                    // Any status other than 200, including other 2xx codes, throws and lands in
                    // the catch below.
                    if (status != HttpURLConnection.HTTP_OK) {
                        throw new IOException("Server returned HTTP " + status);
                    }
                    connection.getContentLength();

                    File target = new File(tmpPath);
                    // A leftover file from an earlier attempt is deleted before writing.
                    if (target.exists()) {
                        target.delete();
                    }

                    try (InputStream input = connection.getInputStream();
                         FileOutputStream output = new FileOutputStream(target)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = input.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                        // onComplete runs only after every byte has been written, and before both
                        // streams are closed.
                        downloadListener.onComplete();
                    }
                } catch (Throwable t7) {
                    // Every failure here (a bad URL, network errors, a non-200 status, file
                    // writes, or onComplete throwing) is logged and clears ready on the listener's
                    // owning DownloadRecord.
                    PayLog.error(t7);
                    ((DownloadRecord) downloadListener.owner).ready = false;
                }
                break;
            }
            case 6: {
                ArrayList<S_2> list = (ArrayList<S_2>) target;
                S_2 fragment = (S_2) argument;
                // A fragment not in the list causes no change and no C.c.b call.
                if (list.contains(fragment)) {
                    list.remove(fragment);
                    C.c.b(fragment.c_2.F, fragment.a);
                }
                break;
            }
            // The latch countDown after the if/else runs on both the success and failure branches
            // and releases the thread waiting on the LatchWaiter in extra; an exception escaping
            // before it would leave that waiter blocked.
            case 7: {
                TaggedImageTarget taggedTarget = (TaggedImageTarget) target;
                AnimatorTracker tracker = (AnimatorTracker) taggedTarget.target;
                AvatarUpload processor = (AvatarUpload) tracker.processor;
                UploadResult result = (UploadResult) argument;
                // A null result is treated as a failure.
                if (result != null && result.isSuccess()) {
                    // For example, prefix avatars and tag u1.jpg give avatars/u1.jpg.
                    String fileName = (String) tracker.prefix + "/" + (String) taggedTarget.tag;
                    Activity activity = (Activity) processor.activity;
                    File uploadFile = (File) processor.uploadFile;
                    String userKey = (String) processor.userKey;

                    // The cached avatar is deleted, then its path is computed again and
                    // overwritten by copying the uploaded file.
                    File localFile = GuardAppUtils.avatarFile(activity, userKey);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    File localFile2 = GuardAppUtils.avatarFile(activity, userKey);
                    try {
                        try (FileInputStream bis = new FileInputStream(uploadFile);
                             FileOutputStream bos = new FileOutputStream(localFile2)) {
                            byte[] buf = new byte[4096];
                            int bytesRead;
                            while ((bytesRead = bis.read(buf)) != -1) {
                                bos.write(buf, 0, bytesRead);
                            }
                            Log.d("AvatarCacheManager", "保存本地头像成功：" + localFile2.getAbsolutePath());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Both temporary files are deleted whether or not the copy succeeded.
                    File compressedFile = (File) processor.compressedFile;
                    compressedFile.delete();
                    uploadFile.delete();

                    ProfileRequestCallback callback = (ProfileRequestCallback) processor.callback;
                    ImageView imageView = (ImageView) processor.imageView;
                    String label = (String) tracker.label;
                    String openId = (String) processor.userKey;
                    // UI work goes through runOnUiThread because run may be executing on a
                    // background thread.
                    activity.runOnUiThread(new AvatarUpdateTask(activity, imageView, openId, callback, label, fileName));
                } else {
                    // A null result uses fixed fallback text in place of result.message.
                    String errorMsg = "上传失败: " + (result != null ? result.message : "未知错误");

                    Activity activity = (Activity) processor.activity;
                    ProfileRequestCallback callback = (ProfileRequestCallback) processor.callback;

                    activity.runOnUiThread(new MessageTask(callback, errorMsg, 1));
                }
                ((CountDownLatch) ((LatchWaiter) extra).latch).countDown();
                break;
            }
            case 8: {
                try {
                    ActivityLaunch payload = (ActivityLaunch) extra;
                    Activity activity = payload.activity;
                    // With no activity, the event is recorded as ErrActNull2 and the launch falls
                    // back to the business context; if that is also null, nothing starts and
                    // nothing is notified.
                    if (activity != null) {
                        activity.startActivity((Intent) target);
                    } else {
                        StatLogger.record(payload.bizContext, "biz", "ErrActNull2", "");
                        Context ctx = ((ActivityLaunch) extra).bizContext.context;
                        if (ctx != null) {
                            ctx.startActivity((Intent) target);
                        }
                    }
                } catch (Throwable e) {
                    StatLogger.error(((ActivityLaunch) extra).bizContext, "biz", "ErrActEx2", e);
                    ActivityLaunch payload2 = (ActivityLaunch) extra;
                    Activity activity = payload2.activity;
                    PayState.reportError(payload2.bizContext, activity, "startActivityEx");
                    // notify requires holding the monitor of argument; the result is set to
                    // scheme_failed before notify, so the woken thread reads it. Only this failure
                    // path notifies.
                    synchronized (argument) {
                        try {
                            ((ActivityLaunch) extra).result = "scheme_failed";
                            argument.notify();
                        } catch (Throwable t) {
                            StatLogger.error(((ActivityLaunch) extra).bizContext, "biz", "BSAResultEx", t);
                        }
                    }
                }
                break;
            }
            default: {
                // Any kind outside 0 to 8 passes the request and stage to PayTask.a, using the
                // PayTask held in extra.
                PayRequest request = (PayRequest) target;
                String stage = (String) argument;
                PayTask.a((PayTask) extra, request, stage);
                break;
            }
        }
    }
}
