package app.webpay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorvolia.app.ActivityHolder;
import com.lorvolia.app.UserSession;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.GuardAppUtils;
import com.lorvolia.app.util.InterceptDialogView;
import com.lorvolia.app.util.AppStateHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.core.PickerHelper;
import app.shim.DispatchTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each constructor gives owner, payload, holder and sent a different meaning. Only the methods
 * that match the constructor used are valid. Any other method fails with a ClassCastException.
 */
public final class UploadHelper implements Callback {
    public final Object owner;
    public Object payload;
    public Object holder;
    public boolean sent = false;

    public UploadHelper(Context context, FrameLayout frameLayout, ActivityHolder host) {
        Context applicationContext = context.getApplicationContext();
        this.owner = frameLayout;
        this.holder = new InterceptDialogView(applicationContext, new AppStateHelper(11, host));
        this.payload = ((InterceptDialogView) this.holder).rootView;
        // The view is full width, wrap-content height, centred, and starts hidden (GONE).
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = 17;
        ((View) this.payload).setLayoutParams(layoutParams);
        ((View) this.payload).setVisibility(8);
    }

    public UploadHelper(Context context, AppDatabase appDatabase, PickerHelper pickerHelper, ArrayList arrayList, boolean saveDate) {
        this.owner = context;
        this.payload = pickerHelper;
        this.holder = arrayList;
        this.sent = saveDate;
    }

    /** SchulteOverlayService's name for reset(). */
    public void cancel() {
        reset();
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
    public void onResponse(Call call, Response response) {
        try (Response closeable = response) {
            int code = response.code();
            Context context = (Context) this.owner;
            if (code == 401) {
                UserSession.onUnauthorized(context);
            } else if (code != 403) {
                if (response.isSuccessful()) {
                    AppDatabase.dbExecutor.execute(new DispatchTask((PickerHelper) this.payload, (ArrayList) this.holder, 29));
                    if (this.sent) {
                        String format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                        context.getSharedPreferences("app_prefs", 0).edit().putString("last_upload_date", format).apply();
                    }
                }
            } else {
                try {
                    ResponseBody resBody = response.body();
                    String bodyString = resBody != null ? resBody.string() : "";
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
    public void onFailure(Call call, IOException iOException) {
    }
}
