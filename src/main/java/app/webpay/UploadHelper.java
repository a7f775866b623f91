/*
 * Serves four unrelated jobs through three untyped slots and one flag, with the meaning of owner,
 * payload, holder and sent fixed by whichever constructor ran. The four jobs are a one-shot
 * JavaScript callback into a weakly held WebView, an overlay view shown in and removed from a
 * FrameLayout, per-index active or inactive change tracking over parallel arrays, and handling of
 * an OkHttp upload response. Each method casts the slots to its own mode's types, so calling a
 * method on an instance built by another constructor can fail with ClassCastException or misread
 * the flag.
 */
package app.webpay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.ProUpgradeActivity;
import com.lorvolia.app.UserSession;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.InterceptDialogView;
import com.lorvolia.app.util.AppStateHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.core.InterceptEventDao;
import app.shim.DispatchTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UploadHelper implements Callback {
    /**
     * Holds one of four things: a WeakReference to the WebView, the host FrameLayout, a long[] of
     * counts, or a Context.
     */
    public final Object owner;
    public Object payload;
    public Object holder;
    /**
     * Depending on mode, this means callback delivered, view attached, changes pending, or save
     * the upload date on success.
     */
    public boolean sent = false;

    /**
     * The WebView is held weakly so it can be collected while a callback is pending; holder
     * carries the command id.
     */
    public UploadHelper(WebView webView, String payload, String holder) {
        this.owner = new WeakReference<>(webView);
        this.payload = payload;
        this.holder = holder;
    }

    /**
     * The view is built on the application context, sized MATCH_PARENT by WRAP_CONTENT, centred,
     * and left GONE and unattached until show().
     */
    public UploadHelper(Context context, FrameLayout frameLayout, ActivityHolder host) {
        Context applicationContext = context.getApplicationContext();
        this.owner = frameLayout;
        this.holder = new InterceptDialogView(applicationContext, new AppStateHelper(11, host));
        this.payload = ((InterceptDialogView) this.holder).rootView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ((View) this.payload).setLayoutParams(layoutParams);
        ((View) this.payload).setVisibility(View.GONE);
    }

    /**
     * Size sets the length of all three arrays; counts start at 0 and previous states start false,
     * so the first positive count is reported as 1.
     */
    public UploadHelper(int size) {
        this.owner = new long[size];
        this.payload = new boolean[size];
        this.holder = new int[size];
    }

    /**
     * The saveDate flag is stored in sent and decides whether a successful response records the
     * upload date.
     */
    public UploadHelper(Context context, AppDatabase appDatabase, InterceptEventDao eventDao, ArrayList arrayList, boolean saveDate) {
        this.owner = context;
        this.payload = eventDao;
        this.holder = arrayList;
        this.sent = saveDate;
    }

    /**
     * This runs at most once: sent is set only when the WebView is still reachable, so calls after
     * it has been collected do nothing and leave the flag false.
     */
    public void sendCallback(JSONObject o) {
        if (!this.sent) {
            Reference<?> reference = (WeakReference<?>) this.owner;
            WebView webView = (WebView) (reference == null ? null : reference.get());
            if (webView != null) {
                this.sent = true;
                String str = (String) this.holder;
                // Single quotes are stripped from the command id and the JSON so neither can close
                // the JavaScript string literals; for example, {"a":"it's"} is sent as
                // {"a":"its"}, and a null id becomes an empty string.
                String commandId = TextUtils.isEmpty(str) ? "" : str.replace("'", "");
                String result = o.toString();
                webView.loadUrl("javascript:window.AlipayJSBridge.callBackFromNativeFunc('" + commandId + "','" + (!TextUtils.isEmpty(result) ? result.replace("'", "") : "") + "');");
            }
        }
    }

    /**
     * Returns null unless sent is set. Otherwise, for each index, a count above 0 means active;
     * the entry is 1 if it became active, 2 if it became inactive, and 0 if unchanged. For
     * example, counts [3,0] with previous [false,true] give [1,2].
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
            // Clearing the flag makes the next call return null until sent is set again.
            this.sent = false;
            // A copy is returned, so the caller cannot change the internal array.
            return (int[]) ((int[]) this.holder).clone();
        }
    }

    /** SchulteOverlayService's name for reset(). */
    public void cancel() {
        reset();
    }

    /**
     * This detaches the view from whatever parent it has and drops the slot references; after
     * reset, show does nothing because payload is null.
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
     * The first call attaches the view to the FrameLayout; later calls only restore full alpha and
     * visibility, for example after a fade.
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
            ((View) this.payload).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The response is always closed. 401 starts the unauthorized flow. 403 looks for a
     * PRO_REQUIRED code in the body. Other codes dispatch work only when isSuccessful(), and save
     * today's date only when sent was set at construction.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Try-with-resources closes the response on every path, and the outer catch logs anything
        // unexpected.
        try (Response closeable = response) {
            int code = response.code();
            // owner must be a Context here, so this callback is valid only for instances made with
            // the database constructor.
            Context context = (Context) this.owner;
            if (code == 401) {
                UserSession.onUnauthorized(context);
            } else if (code != 403) {
                if (response.isSuccessful()) {
                    // The dispatch runs on the database executor, not on the OkHttp callback
                    // thread.
                    AppDatabase.dbExecutor.execute(new DispatchTask((InterceptEventDao) this.payload, (ArrayList) this.holder, 29));
                    if (this.sent) {
                        // The pattern produces an eight-digit year-month-day string in the default
                        // locale.
                        String format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("last_upload_date", format).apply();
                    }
                }
            } else {
                try {
                    ResponseBody resBody = response.body();
                    // A missing body becomes an empty string, which makes the JSONObject
                    // constructor throw; that is logged below.
                    String bodyString = resBody != null ? resBody.string() : "";
                    JSONObject jsonObject = new JSONObject(bodyString);
                    String errorCode = jsonObject.optString("code");
                    // optString returns an empty string when there is no code, so no activity
                    // starts.
                    if ("PRO_REQUIRED".equals(errorCode)) {
                        // Cloud upload is a Pro feature; the context here is not an Activity.
                        context.startActivity(new Intent(context, ProUpgradeActivity.class)
                                .putExtra("action", ProAction.UPLOAD_INTERCEPTED_DATA.name()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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
     * Transport failures change no state and report nothing.
     */
    @Override
    public void onFailure(Call call, IOException iOException) {
    }
}
