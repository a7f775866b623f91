package com.lorvolia.app;

/* Library import (Alipay SDK JS bridge callback), not reached by the app; kept out of the compile.
import A0.l_2;
*/

import app.shim.DispatchTask;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Callback;

import okhttp3.Call;

/* Library import (Qiniu SDK), not reached by the app; kept out of the compile.
import X2.b_2;
import X2.e_2;
*/

/* Library import (Qiniu SDK), not reached by the app; kept out of the compile.
import b3.g;
import b3.j_2;
*/

import com.lorvolia.app.util.AppStateHelper;
import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.DispatchRunnable;
import com.lorvolia.app.util.GuardianLockUtil;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

/* Library import (Alipay SDK), not reached by the app; kept out of the compile.
import androidx.activity.x_2;
*/
/* Library import (androidx.fragment), not reached by the app; kept out of the compile.
import androidx.fragment.app.H;
import androidx.fragment.app.S_2;
import androidx.fragment.app.s_2;
*/

import com.alipay.android.phone.mrpc.core.ab;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/* Library import (Glide), not reached by the app; kept out of the compile.
import e3.c;
*/

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * kind chooses the behaviour in the switch-based methods. first and second hold whatever objects
 * that kind needs, and each method casts them on that assumption.
 */
public final class TaskHandler implements Callback {

    public static TaskHandler instance;

    public static DataReportResult dataReportResult;

    public final int kind;

    public Object first;

    public Object second;

    /**
     * Kind 0: both RPC proxies come from one config carrying str. first is the bug-track service,
     * which uploadLogFiles reads through the shared reporter.
     */
    public TaskHandler(Context context, String str) {
        this.kind = 0;
        this.first = null;
        this.second = null;
        ab abVar = new ab();
        abVar.a(str);
        h hVar = new h(context);
        this.first = hVar.a(BugTrackMessageService.class, abVar);
        this.second = hVar.a(DataReportService.class, abVar);
    }

    /* Library copy (androidx.fragment.app.FragmentLifecycleCallbacksDispatcher), not reached by the app; kept out of the compile.
    public TaskHandler(H fragmentManager) {
        this.kind = 17;
        this.first = new CopyOnWriteArrayList();
        this.second = fragmentManager;
    }
    */

    /**
     * Argument order is reversed here: second comes before first. swapped is not read.
     */
    public TaskHandler(Object second, Object first, int kind, boolean swapped) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * first and second stay null, and flag is not read.
     */
    public TaskHandler(int kind, boolean flag) {
        this.kind = kind;
    }

    public TaskHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * str is not stored. first is the one-element flag array that c uses to deliver a single
     * result.
     */
    public TaskHandler(boolean[] zArr, String str, DispatchHolder dispatchHolder) {
        this.kind = 9;
        this.first = zArr;
        this.second = dispatchHolder;
    }

    /**
     * Kind 22 gets two c instances. Every other kind gets an AtomicReference and a q.b_2.
     */
    /* Library copy (Glide ModelToResourceClassCache), not reached by the app; kept out of the compile.
    public TaskHandler(int kind) {
        this.kind = kind;
        switch (kind) {
            case 22:
                this.first = new c(1, c3.d_2.class, "v1");
                this.second = new c(1, c3.h.class, "v1");
                return;
            default:
                this.first = new AtomicReference();
                this.second = new q.b_2();
                return;
        }
    }
    */

    /* Uploads the most recent finished log and removes older files; the uploaded file is kept when the upload fails. */
    /* Library copy (Alipay SDK log upload and local web-pay data, Qiniu SDK request callbacks, androidx.fragment.app.FragmentLifecycleCallbacksDispatcher, fragment animator cancel, Alipay JS bridge result), not reached by the app; kept out of the compile.
    public static void uploadLogFiles(TaskHandler taskHandler) throws JSONException {
        // Locking the handler keeps two calls from choosing and deleting the same files at once.
        synchronized (taskHandler) {
            File file = (File) taskHandler.first;
            if (file == null) {
                return;
            }
            if (file.exists() && ((File) taskHandler.first).isDirectory()) {
                if (((File) taskHandler.first).list().length == 0) {
                    return;
                }
                ArrayList arrayList = new ArrayList();
                for (String str : ((File) taskHandler.first).list()) {
                    arrayList.add(str);
                }
                // Names in the yyyyMMdd.log form sort by date, so the last entry is the newest
                // file.
                Collections.sort(arrayList);
                String str2 = (String) arrayList.get(arrayList.size() - 1);
                int size = arrayList.size();
                // Today's file may still be written to, so it is skipped and the next newest is
                // sent instead. If today's file is the only one, nothing is uploaded.
                if (str2.equals(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + ".log")) {
                    if (arrayList.size() < 2) {
                        return;
                    }
                    str2 = (String) arrayList.get(arrayList.size() - 2);
                    size--;
                }
                String logContent = Q0.f_2.a(((File) taskHandler.first).getAbsolutePath(), str2);
                JSONObject jSONObject = new JSONObject();
                String reportJson;
                try {
                    jSONObject.put("type", "id");
                    jSONObject.put("error", logContent);
                    reportJson = jSONObject.toString();
                } catch (Exception unused) {
                    reportJson = "";
                }
                ((f1.b_2) ((P0.a_2) taskHandler.second)).getClass();
                // The reporter is the shared static f1.b_2.n, not this handler. Its first must be
                // the BugTrackMessageService built by the kind-0 constructor.
                TaskHandler reporter = f1.b_2.n;
                reporter.getClass();
                boolean uploaded = false;
                if (!Q0.e_2.d(reportJson)) {
                    BugTrackMessageService bugTrackMessageService = (BugTrackMessageService) reporter.first;
                    if (bugTrackMessageService != null) {
                        String str3 = null;
                        // Exceptions from the service are swallowed. A null reply counts as not
                        // uploaded.
                        try {
                            str3 = bugTrackMessageService.logCollect(Q0.e_2.j(reportJson));
                        } catch (Throwable unused2) {
                        }
                        if (!Q0.e_2.d(str3)) {
                            // A reply without a Boolean "success" field throws out of this method
                            // before any file is deleted.
                            uploaded = ((Boolean) new JSONObject(str3).get("success")).booleanValue();
                        }
                    }
                }
                // A failed upload shrinks the delete range by one, so the file that was sent stays
                // for the next attempt.
                if (!uploaded) {
                    size--;
                }
                // Only indexes below size are deleted. Example with four files where the newest is
                // today's: size becomes 3 and index 2 is sent. Success deletes 0..2, failure
                // deletes 0..1. Today's file is kept either way.
                for (int i = 0; i < size; i++) {
                    String str4 = (String) arrayList.get(i);
                    new File((File) taskHandler.first, str4).delete();
                }
            }
        }
    }

    @Override
    public void a(S2.b_2 info, V2.b_2 metrics, JSONObject jSONObject) {
        // kind fixes the type first is cast to before the call is forwarded. Kinds 11 and 13 both
        // use D1.c.
        switch (this.kind) {
            case 11:
                ((X2.c) this.second).e(info, metrics, jSONObject, (D1.c) this.first);
                return;
            case 12:
                ((X2.c) this.second).e(info, metrics, jSONObject, (Z2.e_2) this.first);
                return;
            case 13:
                ((X2.c) this.second).e(info, metrics, jSONObject, (D1.c) this.first);
                return;
            default:
                ((X2.c) this.second).e(info, metrics, jSONObject, (g) this.first);
                return;
        }
    }

    @Override
    public void b(long uploaded, long total) {
        ((j_2) this.first).g = uploaded;
        ((b3.h) this.second).c(Boolean.FALSE);
    }

    @Override
    public void c(S2.b_2 info, V2.c report, JSONObject jSONObject) {
        // Check and set happen under one lock, so only the first call reaches the DispatchHolder.
        // Later or concurrent calls return early.
        synchronized (this) {
            boolean[] done = (boolean[]) this.first;
            if (done[0]) {
                return;
            }
            done[0] = true;
        }
        Objects.toString(info);
        ((DispatchHolder) this.second).onResult(report);
    }

    public void onDownloadSuccess() {
        // Every path, including a null localData or a caught error, ends by clearing the manager's
        // i flag.
        l1.g.f("LocalWebPayManager", "checkAndUpdateLocalData downloadListener onSuccess");
        Z0.b_2 manager = (Z0.b_2) this.second;
        T0.d_2 localData = (T0.d_2) this.first;
        manager.getClass();
        if (localData != null) {
            String str = localData.b;
            l1.g.f("LocalWebPayManager", "unzipAndCheckSHA256 dataSHA256:" + str);
            try {
                File[] files = new File(manager.e).listFiles();
                File file = null;
                // If several .zip files are present, the last one listed is used. A missing
                // directory makes listFiles return null, and that error lands in the catch below.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(".zip")) {
                        file = files[i];
                    }
                }
                String fileSha256 = Q0.c.g(file);
                l1.g.f("LocalWebPayManager", "unzipAndCheckSHA256 fileSha256:" + fileSha256);
                // The archive is unpacked only when its SHA-256 matches the expected value. On a
                // mismatch the current data stays in place.
                if (TextUtils.equals(fileSha256, str)) {
                    l1.g.f("LocalWebPayManager", "unzipAndCheckSHA256 unzip");
                    Q0.d_2.f(file.getAbsolutePath(), manager.e);
                    File file2 = new File(manager.c_2);
                    File file3 = new File(manager.e);
                    // An existing target directory is removed first, because renameTo onto an
                    // existing directory can fail.
                    if (file2.exists()) {
                        x_2.e(manager.c_2);
                    }
                    l1.g.f("LocalWebPayManager", "unzipAndCheckSHA256 resultReNameTo:" + file3.renameTo(file2));
                }
            } catch (Throwable t) {
                l1.g.g(t);
                C2.a_2.e(manager.a, "biz", "LocalWebPayManager.unzipAndCheckSHA256Error", t);
            }
        }
        ((Z0.b_2) this.second).i = false;
    }

    public void dispatchStateA(boolean recursive) {
        // The host's child manager is notified first, with true. That step is skipped only when v
        // is null.
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateA(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateB(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateB(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateC(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateC(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateP(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateP(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateQ(boolean recursive) {
        H fragmentManager = (H) this.second;
        f.h hostContext = fragmentManager.t.g;
        s_2 host = fragmentManager.v;
        if (host != null) {
            host.k().l.dispatchStateQ(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateR(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateR(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateS(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateS(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateT(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateT(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateU(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateU(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateV(boolean recursive) {
        H fragmentManager = (H) this.second;
        f.h hostContext = fragmentManager.t.g;
        s_2 host = fragmentManager.v;
        if (host != null) {
            host.k().l.dispatchStateV(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateW(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateW(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateX(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateX(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateY(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateY(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public void dispatchStateZ(boolean recursive) {
        s_2 host = ((H) this.second).v;
        if (host != null) {
            host.k().l.dispatchStateZ(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.first).iterator();
        if (it.hasNext()) {
            if (it.next() != null) {
                throw new ClassCastException();
            }
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    @Override
    public void e() {
        ((Animator) this.first).end();
        // The animator is always ended. The verbose log is written only when H.F(2) allows it.
        if (H.F(2)) {
            Log.v("FragmentManager", "Animator from operation " + ((S_2) this.second) + " has been canceled.");
        }
    }

    public void sendResult(boolean success, JSONObject jSONObject, String str) {
        // A JSONException is dropped, so the callback is not invoked in that case.
        try {
            ((l_2) this.first).a(new JSONObject().put("success", success).put("random", (String) this.second).put("code", jSONObject).put("status", str));
        } catch (JSONException unused) {
        }
    }
    */

    public boolean hasValue() {
        // second is expected to hold a Boolean. Any non-null value counts, including FALSE.
        return ((Boolean) this.second) != null;
    }

    /* Library copy (Qiniu SDK part list), not reached by the app; kept out of the compile.
    @Override
    public boolean l(Object obj) {
        j_2 uploadPart = (j_2) obj;
        // Only entries whose f is 4 and whose etag passes q3.t_2.f are collected. Every call
        // returns false.
        if (uploadPart.f == 4 && !q3.t_2.f(uploadPart.e)) {
            HashMap map = new HashMap();
            map.put("etag", uploadPart.e);
            ((b3.n_2) this.second).getClass();
            // c counts from zero but partNumber counts from one, so c = 0 is sent as 1.
            map.put("partNumber", Integer.valueOf(uploadPart.c + 1));
            ((ArrayList) this.first).add(map);
        }
        return false;
    }
    */

    public JSONObject parseJson() {
        // A null or empty string returns null. Malformed JSON is logged and also returns null.
        Object obj = this.second;
        if (!TextUtils.isEmpty((String) obj)) {
            try {
                return new JSONObject((String) obj);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /* Library copy (Qiniu SDK request completion), not reached by the app; kept out of the compile.
    public void complete(V2.c report) {
        ((AppStateHelper) this.first).payload = report;
        ((CountDownLatch) ((Z2.e_2) this.second).b).countDown();
    }

    public void handleCompletion(boolean finished, S2.b_2 info, V2.b_2 metrics, JSONObject jSONObject) {
        boolean hasResponse = info.e();
        Object obj = this.second;
        if (!hasResponse) {
            b3.f_2.k((b3.f_2) obj, info, jSONObject);
        }
        if (metrics == null) {
            ((b3.f_2) obj).getClass();
        } else {
            // The first metrics object is stored as is. Later ones are merged into it through m.
            V2.b_2 currentMetrics = ((b3.f_2) obj).k;
            if (currentMetrics == null) {
                ((b3.f_2) obj).k = metrics;
            } else {
                currentMetrics.m(metrics);
            }
        }
        TaskHandler taskHandler = (TaskHandler) this.first;
        Z2.e_2 latchHolder = (Z2.e_2) taskHandler.first;
        // The latch holder is finished when the caller says so or info.e() is false. Otherwise it
        // goes to the inner handler's second through l.
        if (finished || !info.e()) {
            latchHolder.o();
        } else {
            ((b3.f_2) taskHandler.second).l(latchHolder);
        }
    }
    */

    public void openImagePicker() {
        // From API 33 onward image access needs READ_MEDIA_IMAGES. Older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
        CustomFloatingBgActivity host = (CustomFloatingBgActivity) this.first;
        // Once the permission is granted, imagePickTarget 1 to 3 picks the launcher, and any
        // other value does nothing.
        if (androidx.core.content.ContextCompat.checkSelfPermission(host, permission) == PackageManager.PERMISSION_GRANTED) {
            CustomFloatingBgActivity activity = (CustomFloatingBgActivity) ((ActivityHolder) this.second).activity;
            int target = activity.imagePickTarget;
            if (target == 1) {
                activity.firstImageLauncher.launch("image/*");
                return;
            }
            if (target == 2) {
                activity.secondImageLauncher.launch("image/*");
                return;
            } else {
                if (target == 3) {
                    activity.thirdImageLauncher.launch("image/*");
                    return;
                }
                return;
            }
        }
        // Request code 2001 identifies this permission request when its result comes back.
        androidx.core.app.ActivityCompat.requestPermissions(host, new String[]{permission}, 2001);
    }

    /* Library copy (Qiniu SDK request callback), not reached by the app; kept out of the compile.
    @Override
    public void k(S2.b_2 info, V2.b_2 metrics, O2.g result) {
        ((O2.g[]) this.first)[0] = result;
        ((CountDownLatch) ((Z2.e_2) this.second).b).countDown();
    }
    */

    @Override
    public void onFailure(Call call, IOException e) {
        switch (this.kind) {
            case 23: {
                e.printStackTrace();
                // The failure is shown on the UI thread, because the callback may run on another
                // thread.
                DispatchTask task = new DispatchTask(this, (TextView) this.first, 6);
                ((AuthActivity) this.second).runOnUiThread(task);
                return;
            }
            case 24: {
                ActionCallback actionCallback = (ActionCallback) this.first;
                // Kind 24 posts its SwitchRunnable to the main thread first, then passes the
                // failure to the wrapped callback.
                ApiClient.postToMain(new SwitchRunnable(actionCallback, 1));
                ((Callback) this.second).onFailure(call, e);
                return;
            }
            case 26: {
                sync.SyncResultHolder syncCallback = (sync.SyncResultHolder) this.first;
                GuardianLockUtil.runOnMain(new DispatchRunnable(syncCallback, "网络异常，请稍后重试", 2));
                return;
            }
            case 27:
                GuardianLockUtil.notifyFailure((UnbindResultHandler) this.first, "网络异常，请稍后重试");
                return;
            default:
                GuardianLockUtil.notifyFailure((UnbindResultHandler) this.first, "网络异常，请稍后重试");
                return;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (this.kind) {
            case 23: {
                String body = response.body().string();
                PostedTask task = new PostedTask(this, body, (TextView) this.first, 3);
                ((AuthActivity) this.second).runOnUiThread(task);
                return;
            }
            case 24: {
                ActionCallback actionCallback = (ActionCallback) this.first;
                ApiClient.postToMain(new SwitchRunnable(actionCallback, 1));
                ((Callback) this.second).onResponse(call, response);
                return;
            }
            case 26: {
                sync.SyncResultHolder syncCallback = (sync.SyncResultHolder) this.first;
                ResponseBody responseBody = response.body();
                String body = responseBody != null ? responseBody.string() : "";
                try {
                    JSONObject json = new JSONObject(body);
                    // Success needs both response.isSuccessful() and a JSON "success" of true. Anything else
                    // reports the server message or the default text.
                    if (response.isSuccessful()) {
                        if (json.optBoolean("success", false)) {
                            JSONObject data = json.optJSONObject("data");
                            GuardianLockUtil.saveGuardianState((GuardianSettingsActivity) this.second, data);
                            // active is true only when data exists and its status is exactly
                            // "active".
                            boolean active = data != null && "active".equals(data.optString("status"));
                            GuardianLockUtil.runOnMain(new DispatchRunnable(syncCallback, active, 12));
                            return;
                        }
                    }
                    GuardianLockUtil.runOnMain(new DispatchRunnable(syncCallback, json.optString("message", "同步好友监督状态失败"), 2));
                } catch (Exception e) {
                    GuardianLockUtil.runOnMain(new DispatchRunnable(syncCallback, "解析好友监督状态失败", 2));
                }
                return;
            }
            case 27: {
                UnbindResultHandler unbindResultHandler = (UnbindResultHandler) this.first;
                ResponseBody responseBody = response.body();
                String body = responseBody != null ? responseBody.string() : "";
                try {
                    JSONObject json = new JSONObject(body);
                    // This branch and the default differ only in the B.a_2 code passed (23 or 25)
                    // and in their failure messages.
                    if (response.isSuccessful() && json.optBoolean("success", false)) {
                        GuardianLockUtil.saveGuardianState((Context) this.second, json.optJSONObject("data"));
                        GuardianLockUtil.runOnMain(unbindResultHandler::showResult);
                    } else {
                        GuardianLockUtil.notifyFailure(unbindResultHandler, json.optString("message", "申请解除失败"));
                    }
                } catch (Exception e) {
                    GuardianLockUtil.notifyFailure(unbindResultHandler, "解析解除申请失败");
                }
                return;
            }
            default: {
                UnbindResultHandler unbindResultHandler = (UnbindResultHandler) this.first;
                ResponseBody responseBody = response.body();
                String body = responseBody != null ? responseBody.string() : "";
                try {
                    JSONObject json = new JSONObject(body);
                    if (response.isSuccessful() && json.optBoolean("success", false)) {
                        GuardianLockUtil.saveGuardianState((Context) this.second, json.optJSONObject("data"));
                        GuardianLockUtil.runOnMain(unbindResultHandler::showResult);
                    } else {
                        GuardianLockUtil.notifyFailure(unbindResultHandler, json.optString("message", "取消解除申请失败"));
                    }
                } catch (Exception e) {
                    GuardianLockUtil.notifyFailure(unbindResultHandler, "解析取消结果失败");
                }
                return;
            }
        }
    }

    @Override
    public String toString() {
        // Only kind 29 has its own text form. Every other kind uses Object's default.
        switch (this.kind) {
            case 29:
                return "<Letter envelop=" + ((String) this.first) + " body=" + ((String) this.second) + ">";
            default:
                return super.toString();
        }
    }
}
