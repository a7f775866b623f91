package app.webpay;

import Q3.B_2;
import Q3.D_2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvolia.app.DialogHost;
import com.lorvolia.app.UserSession;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.InterceptDialogView;
import com.lorvolia.app.util.ToastRunnable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.core.PickerHelper;
import service.ServiceSupplier;
import store.UploadRecord;
import store.UploadSession;
import app.shim.DispatchTask;

/**
 * Each constructor gives owner, payload, holder and sent a different meaning. Only the methods
 * that match the constructor used are valid. Any other method fails with a ClassCastException.
 */
public final class UploadHelper implements Q3.d_2 {
    public final Object owner;
    public Object payload;
    public Object holder;
    public boolean sent = false;

    /**
     * The web view is held weakly so a pending callback does not keep it alive.
     */
    public UploadHelper(PayWebView webView, String payload, String holder) {
        this.owner = new WeakReference<>(webView);
        this.payload = payload;
        this.holder = holder;
    }

    public UploadHelper(Context context, FrameLayout frameLayout, DialogHost host) {
        Context applicationContext = context.getApplicationContext();
        this.owner = frameLayout;
        this.holder = new InterceptDialogView(applicationContext, new ToastRunnable(11, host));
        this.payload = ((InterceptDialogView) this.holder).rootView;
        // The view is full width, wrap-content height, centred, and starts hidden (GONE).
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = 17;
        ((View) this.payload).setLayoutParams(layoutParams);
        ((View) this.payload).setVisibility(8);
    }

    public UploadHelper(ServiceSupplier supplier, com.bumptech.glide.manager.m_2 listener) {
        this.holder = new com.bumptech.glide.manager.o_2(this);
        this.payload = supplier;
        this.owner = listener;
    }

    /**
     * Three parallel arrays of the same length, indexed together by takeChangedStates().
     */
    public UploadHelper(int size) {
        this.owner = new long[size];
        this.payload = new boolean[size];
        this.holder = new int[size];
    }

    public UploadHelper(UploadSession session, UploadRecord record) {
        this.holder = session;
        this.owner = record;
        // payload is null when the record already has data.
        this.payload = record.hasData ? null : new boolean[session.fileCount];
    }

    public UploadHelper(Context context, AppDatabase appDatabase, PickerHelper pickerHelper, ArrayList arrayList, boolean saveDate) {
        this.owner = context;
        this.payload = pickerHelper;
        this.holder = arrayList;
        this.sent = saveDate;
    }

    /**
     * Sends at most once. If the web view has been collected, sent stays false and a later call
     * can still send. Single quotes are removed from the id and the JSON so neither can end the
     * JavaScript string, for example {"a":"it's"} becomes {"a":"its"}.
     */
    public void sendCallback(JSONObject o) {
        if (!this.sent) {
            Reference<?> reference = (WeakReference<?>) this.owner;
            PayWebView webView = (PayWebView) (reference == null ? null : reference.get());
            if (webView != null) {
                this.sent = true;
                String str = (String) this.holder;
                String commandId = TextUtils.isEmpty(str) ? "" : str.replace("'", "");
                String result = o.toString();
                webView.loadUrl("javascript:window.AlipayJSBridge.callBackFromNativeFunc('" + commandId + "','" + (!TextUtils.isEmpty(result) ? result.replace("'", "") : "") + "');");
            }
        }
    }

    public void abort() throws IOException {
        UploadSession.finish((UploadSession) holder, this, false);
    }

    /**
     * Only the record's current editor may call this. If the record has no data, slot 0 is marked
     * as written. The directory is created before the file is returned.
     */
    public File getOutputFile() {
        File file;
        synchronized ((UploadSession) holder) {
            UploadRecord entry = (UploadRecord) owner;
            if (entry.editor != this) {
                throw new IllegalStateException();
            }
            if (!entry.hasData) {
                ((boolean[]) payload)[0] = true;
            }
            file = entry.files[0];
            ((UploadSession) holder).directory.mkdirs();
        }
        return file;
    }


    /**
     * Returns null unless the sent flag is set, and clears the flag. Each slot gets 1 if its count
     * became positive, 2 if it fell to zero, and 0 if unchanged. For example, previous
     * {false,true} with counts {3,0} gives {1,2}. A copy is returned so callers cannot alter the
     * internal buffer.
     */
    public int[] takeChangedStates() {
        synchronized (this) {
            if (!this.sent) {
                return null;
            }
            int i = 0;
            for (long j : (long[]) this.owner) {
                boolean z = j > 0;
                if (z != ((boolean[]) this.payload)[i]) {
                    ((int[]) this.holder)[i] = z ? 1 : 2;
                } else {
                    ((int[]) this.holder)[i] = 0;
                }
                ((boolean[]) this.payload)[i] = z;
                i++;
            }
            this.sent = false;
            return (int[]) ((int[]) this.holder).clone();
        }
    }

    /**
     * After reset, show() does nothing because payload is null.
     */
    public void reset() {
        View view = (View) this.payload;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView((View) this.payload);
            }
        }
        this.sent = false;
        this.payload = null;
        this.holder = null;
    }

    /**
     * Adds the view to the frame only once. Later calls just make it fully opaque and VISIBLE
     * again.
     */
    public void show() {
        if (!this.sent) {
            View view = (View) this.payload;
            if (view != null) {
                ((FrameLayout) this.owner).addView(view);
                this.sent = true;
            }
        }
        if (this.payload != null) {
            ((View) this.payload).setAlpha(1.0f);
            ((View) this.payload).setVisibility(0);
        }
    }

    /**
     * The response is always closed. 401 starts the unauthorized flow. 403 looks for a
     * PRO_REQUIRED code in the body. Other codes dispatch work only when c() is true, and save
     * today's date only when sent was set at construction.
     */
    @Override
    public void h(U3.i_2 call, B_2 response) {
        try (B_2 closeable = response) {
            int code = response.d;
            Context context = (Context) this.owner;
            if (code == 401) {
                UserSession.onUnauthorized(context);
            } else if (code != 403) {
                if (response.c()) {
                    AppDatabase.databaseExecutor.execute(new DispatchTask((PickerHelper) this.payload, (ArrayList) this.holder, 29));
                    if (this.sent) {
                        String format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                        context.getSharedPreferences("app_prefs", 0).edit().putString("last_upload_date", format).apply();
                    }
                }
            } else {
                try {
                    D_2 resBody = response.h;
                    String bodyString = resBody != null ? resBody.o() : "";
                    JSONObject jsonObject = new JSONObject(bodyString);
                    String errorCode = jsonObject.optString("code");
                    if ("PRO_REQUIRED".equals(errorCode)) {
                        GuardAppUtils.showProRequired(context, null, false);
                    }
                } catch (Exception e) {
                    Log.e("UploadHelper", "Parse 403 response failed", e);
                }
            }
        } catch (Exception e2) {
            Log.e("UploadHelper", "Unexpected error in upload callback", e2);
        }
    }

    /**
     * Network failures are ignored and nothing is reported.
     */
    @Override
    public void j(U3.i_2 call, IOException iOException) {
    }
}
