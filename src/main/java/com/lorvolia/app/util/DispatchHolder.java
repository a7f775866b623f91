package com.lorvolia.app.util;

/* Library import (androidx.core ViewCompat), not reached by the app; kept out of the compile.
import viewcompat.DrawableTintHelper;
import viewcompat.PropertyAnimator;
*/

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;

import com.lorvolia.app.BindEmailActivity;
import com.lorvolia.app.UnbindResultHandler;
import com.lorvolia.app.BindEmailRunnable;
import com.lorvolia.app.ResultTask;
import com.lorvolia.app.ApiClient;
import com.lorvolia.app.UserSession;
import com.lorvolia.app.model.AppStrengthConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two values and serves several roles; {@link #kind} selects which one.
 */
public final class DispatchHolder implements okhttp3.Callback {
    /**
     * Shared instance created lazily by getInstance; it is always built with the Context
     * constructor, so it has kind 0.
     */
    public static DispatchHolder instance;
    /**
     * Fixed by the constructor. Each method assumes the kind it was written for and casts first
     * and second without checking.
     */
    public final int kind;
    public Object first;
    public final Object second;

    /**
     * General constructor. The caller picks kind and must pass values of the types that kind's
     * methods cast to.
     */
    public DispatchHolder(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Takes the two values in reverse order; the flag only tells this constructor apart.
    public DispatchHolder(Object second, Object first, int kind, boolean reversed) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 6 keeps two index-aligned lists of encoded names and values for addFormField and
     * buildFormBody. Any other kind keeps a key list in registration order plus a map from key to
     * entry list, for registerKey and findAssignable.
     */
    public DispatchHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 6:
                this.first = new ArrayList();
                this.second = new ArrayList();
                return;
            default:
                this.first = new ArrayList();
                this.second = new HashMap();
                return;
        }
    }

    /* Library copy (Glide registry entry provider), not reached by the app; kept out of the compile.
    public DispatchHolder(provider.EntryProvider entryProvider) {
        this.kind = 22;
        this.first = new HashMap();
        this.second = entryProvider;
    }
    */

    /**
     * Kind 21. The view model is fetched from the store under the default key prefix plus the
     * canonical class name, so the same store always returns the same instance. A null canonical
     * name is rejected because no key can be formed from it.
     */
    /* Library copy (androidx.loader LoaderManagerImpl), not reached by the app; kept out of the compile.
    public DispatchHolder(androidx.lifecycle.r_2 lifecycleOwner, androidx.lifecycle.N_2 viewModelStore) {
        this.kind = 21;
        this.first = lifecycleOwner;
        anim.AnimatorTracker tracker = new anim.AnimatorTracker(viewModelStore, loader.LoaderViewModel.factory);
        String canonicalName = loader.LoaderViewModel.class.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        this.second = (loader.LoaderViewModel) tracker.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, loader.LoaderViewModel.class);
    }
    */

    /**
     * Kind 10. The editable factory is created once under the lock and shared by every EditText.
     * If the watcher class lookup fails, the factory is still published.
     */
    /* Library copy (androidx.emoji2 EmojiEditTextHelper), not reached by the app; kept out of the compile.
    public DispatchHolder(EditText editText) {
        this.kind = 10;
        this.first = editText;
        this.second = new emoji.EmojiTextWatcher(editText);
        editText.addTextChangedListener((TextWatcher) this.second);
        if (emoji.EmojiEditableFactory.instance == null) {
            synchronized (emoji.EmojiEditableFactory.lock) {
                if (emoji.EmojiEditableFactory.instance == null) {
                    emoji.EmojiEditableFactory editableFactory = new emoji.EmojiEditableFactory();
                    try {
                        emoji.EmojiEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, emoji.EmojiEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                        // the watcher class is optional
                    }
                    emoji.EmojiEditableFactory.instance = editableFactory;
                }
            }
        }
        editText.setEditableFactory(emoji.EmojiEditableFactory.instance);
    }
    */

    /**
     * Kind 2 gradient stops. offsets must be at least as long as colors, and no element may be
     * null, or unboxing throws. Example: colors [red, blue] with offsets [0.0, 1.0] gives a
     * two-stop gradient.
     */
    public DispatchHolder(ArrayList colors, ArrayList offsets) {
        this.kind = 2;
        int size = colors.size();
        this.first = new int[size];
        this.second = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.first)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.second)[i] = ((Float) offsets.get(i)).floatValue();
        }
    }

    /**
     * Kind 16 holds exactly one of an Animator or an Animation; the other slot stays null.
     */
    public DispatchHolder(Animator animator) {
        this.kind = 16;
        this.first = null;
        this.second = animator;
    }

    public DispatchHolder(Animation animation) {
        this.kind = 16;
        this.first = animation;
        this.second = null;
    }

    /**
     * Two stops, placed at 0 and 1.
     */
    public DispatchHolder(int startColor, int endColor) {
        this.kind = 2;
        this.first = new int[]{startColor, endColor};
        this.second = new float[]{0.0f, 1.0f};
    }

    /**
     * Three stops at 0, 0.5 and 1, so the center color sits exactly halfway.
     */
    public DispatchHolder(int startColor, int centerColor, int endColor) {
        this.kind = 2;
        this.first = new int[]{startColor, centerColor, endColor};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Kind 0. Custom apps are stored as one comma-joined string, so app keys must not contain
     * commas. The empty-string check matters because splitting "" yields one empty entry, not an
     * empty set.
     */
    public DispatchHolder(Context context) {
        this.kind = 0;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("guard_config_prefs", Context.MODE_PRIVATE);
        this.first = sharedPreferences;
        String string = sharedPreferences.getString("custom_strength_apps", "");
        if (string == null || string.isEmpty()) {
            this.second = new HashSet();
        } else {
            this.second = new HashSet(Arrays.asList(string.split(",")));
        }
    }

    /**
     * Kind 9. An existing path is accepted only if it is a directory. A regular file fails with
     * "does not mkdir", and a failed mkdirs fails with "mkdir failed".
     */
    public DispatchHolder(String directory) throws IOException {
        this.kind = 9;
        if (directory == null) {
            throw new IOException("directory invalid");
        }
        this.first = directory;
        this.second = new File(directory);
        if (((File) this.second).exists() || ((File) this.second).mkdirs()) {
            if (((File) this.second).isDirectory()) {
                return;
            }
            throw new IOException("does not mkdir");
        }
        throw new IOException("mkdir failed");
    }

    /* Library copy (androidx.loader LoaderManager.getInstance), not reached by the app; kept out of the compile.
    public static DispatchHolder create(androidx.lifecycle.r_2 lifecycleOwner) {
        return new DispatchHolder(lifecycleOwner, ((androidx.lifecycle.O_2) lifecycleOwner).d());
    }
    */

    /**
     * Only the first caller's context is used. The constructor reads preferences through the
     * application context, so no Activity is held.
     */
    public static synchronized DispatchHolder getInstance(Context context) {
        if (instance == null) {
            instance = new DispatchHolder(context);
        }
        return instance;
    }

    /**
     * Names and values are appended together (buildFormBody encodes them for the form), which keeps
     * the two lists index-aligned for buildFormBody.
     */
    public void addFormField(String name, String value) {
        ((ArrayList) this.first).add(name);
        ((ArrayList) this.second).add(value);
    }

    public okhttp3.FormBody buildFormBody() {
        okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
        for (int i = 0; i < ((ArrayList) this.first).size(); i++) {
            builder.add((String) ((ArrayList) this.first).get(i), (String) ((ArrayList) this.second).get(i));
        }
        return builder.build();
    }

    /* Library copy (androidx.loader LoaderManagerImpl.dump), not reached by the app; kept out of the compile.
    public void dumpLoaders(String prefix, PrintWriter printWriter) {
        collection.IntObjectMap loaders = ((loader.LoaderViewModel) this.second).loaders;
        // The "Loaders:" header is printed only when at least one loader exists.
        if (loaders.size > 0) {
            printWriter.print(prefix);
            printWriter.println("Loaders:");
            if (loaders.size > 0) {
                if (loaders.values[0] == null) {
                    printWriter.print(prefix);
                    printWriter.print("  #");
                    printWriter.print(loaders.keys[0]);
                    printWriter.print(": ");
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }
    */

    /**
     * Runs in this order: the client callback is told the mode is destroyed, any pending popup
     * show is removed, the previous fade is cancelled before a new one starts, then actionMode is
     * cleared before insets are requested and the back callback is updated.
     */
    /* Library copy (androidx.appcompat ActionModeCallbackWrapperV9), not reached by the app; kept out of the compile.
    public void finishActionMode(actionmode.SupportActionMode mode) {
        app.core.CustomQuoteDao customQuoteDao = (app.core.CustomQuoteDao) this.first;
        actionmode.ActionModeWrapper wrapper = customQuoteDao.getActionModeWrapper(mode);
        ((ActionMode.Callback) customQuoteDao.owner).onDestroyActionMode(wrapper);
        delegate.CompatDelegate compatDelegate = (delegate.CompatDelegate) this.second;
        if (compatDelegate.actionModePopup != null) {
            compatDelegate.window.getDecorView().removeCallbacks(compatDelegate.showActionModePopup);
        }
        if (compatDelegate.actionModeView != null) {
            PropertyAnimator fadeAnimator = compatDelegate.fadeAnimator;
            if (fadeAnimator != null) {
                fadeAnimator.cancel();
            }
            PropertyAnimator fadeOut = DrawableTintHelper.animate(compatDelegate.actionModeView);
            fadeOut.alpha(0.0f);
            compatDelegate.fadeAnimator = fadeOut;
            fadeOut.setListener(new delegate.FadeListener(2, this));
        }
        compatDelegate.actionMode = null;
        ViewGroup viewGroup = compatDelegate.subDecor;
        WeakHashMap weakHashMap = DrawableTintHelper.animatorMap;
        viewcompat.InsetsHelper.requestApplyInsets(viewGroup);
        compatDelegate.updateBackCallback();
    }
    */

    /**
     * With no per-app entry, this falls back to the global config. When z is set and the user is
     * not pro, defaults are returned even if a stored entry exists. An unparsable entry is deleted
     * and the global config is read with z false. Missing fields keep the AppStrengthConfig
     * defaults.
     */
    public AppStrengthConfig getAppStrength(String appKey, boolean z) {
        SharedPreferences sharedPreferences = (SharedPreferences) this.first;
        String string = sharedPreferences.getString(prefixKey(appKey), null);
        if (string == null) {
            return getGlobalStrength(z);
        }
        if (z && !GuardAppUtils.currentCapabilities().pro) {
            return new AppStrengthConfig();
        }
        try {
            JSONObject json = new JSONObject(string);
            AppStrengthConfig appStrengthConfig = new AppStrengthConfig();
            appStrengthConfig.minIntervalMs = json.optInt("minIntervalMs", appStrengthConfig.minIntervalMs);
            appStrengthConfig.requiredClicks = json.optInt("requiredClicks", appStrengthConfig.requiredClicks);
            appStrengthConfig.businessStart = json.optInt("businessStart", appStrengthConfig.businessStart);
            appStrengthConfig.businessEnd = json.optInt("businessEnd", appStrengthConfig.businessEnd);
            appStrengthConfig.usageLimitMinutes = json.optInt("usageLimitMinutes", appStrengthConfig.usageLimitMinutes);
            appStrengthConfig.theme = json.optString("theme", appStrengthConfig.theme);
            return appStrengthConfig;
        } catch (JSONException unused) {
            sharedPreferences.edit().remove(prefixKey(appKey)).apply();
            return getGlobalStrength(false);
        }
    }

    /**
     * Same rules as the per-app lookup. A missing or unparsable global entry yields defaults, and
     * an unparsable one is also deleted.
     */
    public AppStrengthConfig getGlobalStrength(boolean z) {
        SharedPreferences sharedPreferences = (SharedPreferences) this.first;
        String string = sharedPreferences.getString("global_strength", null);
        if (string == null) {
            return new AppStrengthConfig();
        }
        if (z && !GuardAppUtils.currentCapabilities().pro) {
            return new AppStrengthConfig();
        }
        try {
            JSONObject json = new JSONObject(string);
            AppStrengthConfig appStrengthConfig = new AppStrengthConfig();
            appStrengthConfig.minIntervalMs = json.optInt("minIntervalMs", appStrengthConfig.minIntervalMs);
            appStrengthConfig.requiredClicks = json.optInt("requiredClicks", appStrengthConfig.requiredClicks);
            appStrengthConfig.businessStart = json.optInt("businessStart", appStrengthConfig.businessStart);
            appStrengthConfig.businessEnd = json.optInt("businessEnd", appStrengthConfig.businessEnd);
            appStrengthConfig.usageLimitMinutes = json.optInt("usageLimitMinutes", appStrengthConfig.usageLimitMinutes);
            appStrengthConfig.theme = json.optString("theme", appStrengthConfig.theme);
            return appStrengthConfig;
        } catch (JSONException unused) {
            sharedPreferences.edit().remove("global_strength").apply();
            return new AppStrengthConfig();
        }
    }

    /**
     * Compares minutes since midnight; 14:30 gives 870. Both ends are inclusive, so equal start and
     * end match exactly one minute.
     */
    public boolean isInBusinessHours(String appKey) {
        AppStrengthConfig appStrength = getAppStrength(appKey, true);
        int hourMinutes = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60;
        int nowMinutes = Calendar.getInstance().get(Calendar.MINUTE) + hourMinutes;
        int businessStart = appStrength.businessStart;
        int businessEnd = appStrength.businessEnd;
        if (businessStart <= businessEnd) {
            return nowMinutes >= businessStart && nowMinutes <= businessEnd;
        }
        // the business window wraps past midnight
        return nowMinutes >= businessStart || nowMinutes <= businessEnd;
    }

    /**
     * One menu wrapper is cached per menu model, so repeated prepares reuse the same wrapper
     * instead of creating a new one each time.
     */
    /* Library copy (androidx.appcompat ActionModeCallbackWrapperV9), not reached by the app; kept out of the compile.
    public boolean onPrepareMenu(actionmode.SupportActionMode mode, menu.MenuModel menuModel) {
        ViewGroup viewGroup = ((delegate.CompatDelegate) this.second).subDecor;
        WeakHashMap weakHashMap = DrawableTintHelper.animatorMap;
        viewcompat.InsetsHelper.requestApplyInsets(viewGroup);
        app.core.CustomQuoteDao customQuoteDao = (app.core.CustomQuoteDao) this.first;
        actionmode.ActionModeWrapper wrapper = customQuoteDao.getActionModeWrapper(mode);
        collection.SimpleMap wrappedMenus = (collection.SimpleMap) customQuoteDao.helper;
        Menu preparedMenu = (Menu) wrappedMenus.getOrDefault(menuModel, null);
        if (preparedMenu == null) {
            preparedMenu = new menu.MenuWrapper((Context) customQuoteDao.store, menuModel);
            wrappedMenus.put(menuModel, preparedMenu);
        }
        return ((ActionMode.Callback) customQuoteDao.owner).onPrepareActionMode(wrapper, preparedMenu);
    }
    */

    /**
     * The key list never holds duplicates and keeps first-registration order. The returned list is
     * the live one stored in the map, so callers add entries to it directly.
     */
    public synchronized List registerKey(String key) {
        if (!((ArrayList) this.first).contains(key)) {
            ((ArrayList) this.first).add(key);
        }
        List list = (List) ((HashMap) this.second).get(key);
        if (list == null) {
            list = new ArrayList();
            ((HashMap) this.second).put(key, list);
        }
        return list;
    }

    /**
     * Keys are visited in registration order. An entry matches when its from type accepts
     * sourceClass and its to type is assignable to targetClass. Each to type appears once, in
     * order of first match.
     */
    /* Library copy (Glide ResourceDecoderRegistry), not reached by the app; kept out of the compile.
    public synchronized ArrayList findAssignable(Class sourceClass, Class targetClass) {
        ArrayList arrayList = new ArrayList();
        for (String key : (ArrayList<String>) this.first) {
            List entries = (List) ((HashMap) this.second).get(key);
            if (entries == null) {
                continue;
            }
            for (registry.ClassPair entry : (List<registry.ClassPair>) entries) {
                if (entry.from.isAssignableFrom(sourceClass) && targetClass.isAssignableFrom(entry.to)) {
                    if (!arrayList.contains(entry.to)) {
                        arrayList.add(entry.to);
                    }
                }
            }
        }
        return arrayList;
    }
    */

    /**
     * An empty set stores "", which the constructor reads back as an empty set. apply() writes
     * asynchronously.
     */
    public void saveCustomApps() {
        ((SharedPreferences) this.first).edit().putString("custom_strength_apps", String.join(",", (HashSet) this.second)).apply();
    }

    public static String prefixKey(String key) {
        return "app_strength_" + key;
    }

    /**
     * Only animated results are accepted. A still image decodes to another Drawable type and is
     * reported as an IOException.
     */
    /* Library copy (Glide AnimatedImageDecoder), not reached by the app; kept out of the compile.
    public static resource.AnimatedDrawableResource decodeAnimatedDrawable(ImageDecoder.Source source, int width, int height, options.DecodeOptions decodeOptions) throws IOException {
        Drawable decodeDrawable = ImageDecoder.decodeDrawable(source, new decode.HeaderListener(width, height, decodeOptions));
        if (decodeDrawable instanceof AnimatedImageDrawable) {
            return new resource.AnimatedDrawableResource(0, (AnimatedImageDrawable) decodeDrawable);
        }
        throw new IOException("Received unexpected drawable type for animated image, failing: " + decodeDrawable);
    }
    */

    /**
     * Kinds 11 to 14 forward to the request, with first cast to a different callback type per
     * kind.
     */
    /* Library copy (Qiniu SDK request callbacks), not reached by the app; kept out of the compile.
    @Override
    public void dispatchRequest(status.RequestStatus requestStatus, result.ResultStats stats, JSONObject json) {
        int i = this.kind;
        Object obj = this.second;
        switch (i) {
            case 11:
                ((tars.request.TarsRequest) obj).completeWithCallback(requestStatus, stats, json, (AppStateHelper) this.first);
                return;
            case 12:
                ((tars.request.TarsRequest) obj).completeWithCallback(requestStatus, stats, json, (callback.ResponseCallback) this.first);
                return;
            case 13:
                ((tars.request.TarsRequest) obj).completeWithCallback(requestStatus, stats, json, (upload.PartCallback) this.first);
                return;
            case 14:
                ((tars.request.TarsRequest) obj).completeWithCallback(requestStatus, stats, json, (upload.ChunkCallback) this.first);
                return;
            // Here and in case 18: errors are reported first, then stats are stored or merged into
            // the task, and the callback is always invoked, even after an error. getClass() throws
            // if the task is null.
            default:
                boolean ok = requestStatus.isOk();
                upload.UploadTask uploadTask = (upload.UploadTask) obj;
                if (!ok) {
                    upload.UploadTask.reportError(uploadTask, requestStatus, json);
                }
                if (stats == null) {
                    uploadTask.getClass();
                } else {
                    result.ResultStats currentStats = uploadTask.stats;
                    if (currentStats == null) {
                        uploadTask.stats = stats;
                    } else {
                        currentStats.merge(stats);
                    }
                }
                ((callback.ResponseCallback) this.first).onResponse(requestStatus, json);
                return;
            case 18:
                boolean ok2 = requestStatus.isOk();
                upload.UploadTask uploadTask2 = (upload.UploadTask) obj;
                if (!ok2) {
                    upload.UploadTask.reportError(uploadTask2, requestStatus, json);
                }
                if (stats == null) {
                    uploadTask2.getClass();
                } else {
                    result.ResultStats currentStats2 = uploadTask2.stats;
                    if (currentStats2 == null) {
                        uploadTask2.stats = stats;
                    } else {
                        currentStats2.merge(stats);
                    }
                }
                ((callback.ResponseCallback) this.first).onResponse(requestStatus, json);
                return;
        }
    }
    */

    @Override
    public void onResponse(final okhttp3.Call httpCall, final okhttp3.Response response) throws IOException {
        switch (this.kind) {
            case 23:
                // The body is read on the calling thread; a missing body becomes "".
                okhttp3.ResponseBody requestBody = response.body();
                String string = requestBody != null ? requestBody.string() : "";
                BindEmailActivity bindEmailActivity = (BindEmailActivity) this.second;
                int code = response.code();
                // 401 takes its own UI path; every other code hands the body to ResultTask.
                if (code == 401) {
                    bindEmailActivity.runOnUiThread(new BindEmailRunnable(this, 1));
                    return;
                } else {
                    bindEmailActivity.runOnUiThread(new ResultTask(this, response, (String) this.first, string, 0));
                    return;
                }
            case 24:
                com.lorvolia.app.BehaviorReportPresenter behaviorReportPresenter = (com.lorvolia.app.BehaviorReportPresenter) this.first;
                ApiClient.postToMain(new com.lorvolia.app.ReportUiTask(behaviorReportPresenter, 3));
                ((okhttp3.Callback) this.second).onResponse(httpCall, response);
                return;
            case 25:
                // A 401 logs the session out instead of reporting an error.
                int code2 = response.code();
                if (code2 != 401) {
                    model.AvatarUploadRequest request = (model.AvatarUploadRequest) this.first;
                    // Success needs a body with success true and data holding token, domain and
                    // key. A missing field throws from getString and is reported as a parse error.
                    // Any other response reports the status code.
                    if (response.isSuccessful()) {
                        okhttp3.ResponseBody requestBody2 = response.body();
                        if (requestBody2 != null) {
                            try {
                                JSONObject responseJson = new JSONObject(requestBody2.string());
                                if (responseJson.getBoolean("success")) {
                                    JSONObject credentials = responseJson.getJSONObject("data");
                                    request.onCredentials(credentials.getString("token"), credentials.getString("domain"), credentials.getString("key"));
                                    return;
                                } else {
                                    request.onError("\u670d\u52a1\u7aef\u8fd4\u56de\u5931\u8d25");
                                    return;
                                }
                            } catch (Exception e) {
                                request.onError("\u89e3\u6790\u5931\u8d25: " + e.getMessage());
                                return;
                            }
                        }
                    }
                    request.onError("\u8bf7\u6c42\u9519\u8bef: " + code2);
                    return;
                }
                Context context = (Context) this.second;
                UserSession.logout(context);
                UserSession.postToMainThread(context);
                return;
            case 26:
                Context context2 = (Context) this.second;
                UnbindResultHandler unbindResultHandler = (UnbindResultHandler) this.first;
                okhttp3.ResponseBody requestBody3 = response.body();
                String string2 = "";
                if (requestBody3 != null) {
                    string2 = requestBody3.string();
                }
                // An empty body is not valid JSON and lands in the catch. On success, guardian
                // status is saved and invite_url is stored, as "" when data is absent, before the
                // result is posted.
                try {
                    JSONObject inviteJson = new JSONObject(string2);
                    if (response.isSuccessful() && inviteJson.optBoolean("success", false)) {
                        JSONObject optJSONObject = inviteJson.optJSONObject("data");
                        GuardianLockUtil.saveGuardianState(context2, optJSONObject);
                        String optString = optJSONObject != null ? optJSONObject.optString("invite_url", "") : "";
                        context2.getApplicationContext().getSharedPreferences("guardian_lock", Context.MODE_PRIVATE).edit().putString("invite_url", optString).apply();
                        GuardianLockUtil.runOnMain(new GuardianInviteResultRunnable(unbindResultHandler, optString, 1));
                        return;
                    }
                    GuardianLockUtil.runOnMain(new GuardianInviteResultRunnable(unbindResultHandler, inviteJson.optString("message", "\u521b\u5efa\u9080\u8bf7\u5931\u8d25"), 0));
                    return;
                } catch (Exception e2) {
                    GuardianLockUtil.runOnMain(new GuardianInviteResultRunnable(unbindResultHandler, "\u89e3\u6790\u9080\u8bf7\u4fe1\u606f\u5931\u8d25", 0));
                    return;
                }
            case 27:
                UnbindResultHandler unbindResultHandler2 = (UnbindResultHandler) this.first;
                okhttp3.ResponseBody requestBody4 = response.body();
                String bodyText = requestBody4 != null ? requestBody4.string() : "";
                try {
                    JSONObject unbindJson = new JSONObject(bodyText);
                    // Guardian status is saved before the success callback is posted on the main
                    // thread.
                    if (response.isSuccessful() && unbindJson.optBoolean("success", false)) {
                        GuardianLockUtil.saveGuardianState((Context) this.second, unbindJson.optJSONObject("data"));
                        GuardianLockUtil.runOnMain(unbindResultHandler2::showResult);
                        return;
                    }
                    GuardianLockUtil.notifyFailure(unbindResultHandler2, unbindJson.optString("message", "\u786e\u8ba4\u89e3\u9664\u5931\u8d25"));
                    return;
                } catch (Exception e3) {
                    GuardianLockUtil.notifyFailure(unbindResultHandler2, "\u89e3\u6790\u89e3\u9664\u7ed3\u679c\u5931\u8d25");
                    return;
                }
            default:
                ActivityConsumer activityConsumer = (ActivityConsumer) this.first;
                // A created order needs success true, a data object, and non-empty order_no and
                // order_string. The pair goes to the consumer in second; every failure message
                // goes to the consumer in first.
                try {
                    if (response.isSuccessful()) {
                        okhttp3.ResponseBody requestBody5 = response.body();
                        if (requestBody5 != null) {
                            JSONObject orderJson = new JSONObject(requestBody5.string());
                            if (!orderJson.optBoolean("success", false)) {
                                activityConsumer.accept(orderJson.optString("message", "\u8ba2\u5355\u521b\u5efa\u5931\u8d25"));
                                return;
                            }
                            JSONObject optJSONObject2 = orderJson.optJSONObject("data");
                            if (optJSONObject2 != null) {
                                String optString2 = optJSONObject2.optString("order_no", "");
                                String optString3 = optJSONObject2.optString("order_string", "");
                                if (!optString2.isEmpty() && !optString3.isEmpty()) {
                                    KeyValuePair keyValuePair = new KeyValuePair();
                                    keyValuePair.key = optString2;
                                    keyValuePair.value = optString3;
                                    ((ActivityConsumer) this.second).accept(keyValuePair);
                                    return;
                                }
                                activityConsumer.accept("\u8ba2\u5355\u4fe1\u606f\u7f3a\u5931");
                                return;
                            }
                            activityConsumer.accept("\u8ba2\u5355\u6570\u636e\u5f02\u5e38");
                            return;
                        }
                    }
                    activityConsumer.accept("\u8ba2\u5355\u521b\u5efa\u5f02\u5e38");
                    return;
                } catch (Exception e4) {
                    activityConsumer.accept("\u8ba2\u5355\u89e3\u6790\u5931\u8d25");
                    return;
                }
        }
    }

    /**
     * Each kind reports a network failure through the same handler as its error path. Kind 24
     * posts its UI task before delegating, as on success.
     */
    @Override
    public void onFailure(okhttp3.Call httpCall, IOException e) {
        switch (this.kind) {
            case 23:
                BindEmailRunnable runnable = new BindEmailRunnable(this, 0);
                ((BindEmailActivity) this.second).runOnUiThread(runnable);
                return;
            case 24:
                ApiClient.postToMain(new com.lorvolia.app.ReportUiTask((com.lorvolia.app.BehaviorReportPresenter) this.first, 3));
                ((okhttp3.Callback) this.second).onFailure(httpCall, e);
                return;
            case 25:
                String message = "\u7f51\u7edc\u5f02\u5e38: " + e.getMessage();
                ((model.AvatarUploadRequest) this.first).onError(message);
                return;
            case 26:
                UnbindResultHandler unbindResultHandler = (UnbindResultHandler) this.first;
                GuardianLockUtil.runOnMain(new GuardianInviteResultRunnable(unbindResultHandler, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", 0));
                return;
            case 27:
                GuardianLockUtil.notifyFailure((UnbindResultHandler) this.first, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                return;
            default:
                ((ActivityConsumer) this.first).accept("\u521b\u5efa\u8ba2\u5355\u5931\u8d25");
                return;
        }
    }

    /* Library copy (Qiniu SDK progress), not reached by the app; kept out of the compile.
    @Override
    public void onBytesProgress(long bytes, long total) {
        ((upload.UploadPart) this.first).progress = bytes;
        Boolean bool = Boolean.FALSE;
        ((upload.ProgressSink) this.second).update(bool);
    }
    */

    /**
     * Any status code of 100 or more ends the batch at once. Otherwise only the call whose
     * increment reaches expected proceeds; with expected 3, the third call dispatches. The
     * finished flag lets dispatchEvent run at most once, with the finishing call's result.
     */
    /* Library copy (Qiniu SDK batch result, androidx.emoji2 EmojiProcessor span callback), not reached by the app; kept out of the compile.
    public void onLoadResult(result.LoadResult loadResult) {
        // A status code above 99 finishes the batch at once.
        boolean finishNow = loadResult != null && loadResult.status != null && loadResult.status.code > 99;
        int completed;
        batch.BatchCounter counter;
        synchronized ((batch.BatchCounter) this.first) {
            counter = (batch.BatchCounter) this.first;
            completed = ++counter.completed;
        }
        if (!finishNow && completed != counter.expected) {
            return;
        }
        synchronized (counter) {
            batch.BatchCounter currentCounter = (batch.BatchCounter) this.first;
            if (currentCounter.finished) {
                return;
            }
            currentCounter.finished = true;
        }
        ((AppStateHelper) this.second).dispatchEvent(loadResult);
    }

    @Override
    public Object c() {
        return (androidx.emoji2.text.y_2) this.first;
    }
    */

    /**
     * Always returns true so processing continues. When bit 4 of the flags is set, the range is
     * skipped without a span.
     */
    /* Library copy (androidx.emoji2 span callback, androidx.core FontRequestWorker callback), not reached by the app; kept out of the compile.
    @Override
    public boolean d(CharSequence charSequence, int start, int end, androidx.emoji2.text.v_2 metadata) {
        if ((metadata.c & 4) > 0) {
            return true;
        }
        // Created on the first span only. A non-Spannable input is copied into a SpannableString.
        if (((androidx.emoji2.text.y_2) this.first) == null) {
            this.first = new androidx.emoji2.text.y_2(charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence));
        }
        ((span.SpanFactory) this.second).getClass();
        androidx.emoji2.text.w_2 emojiSpan = new androidx.emoji2.text.w_2(metadata);
        ((androidx.emoji2.text.y_2) this.first).setSpan(emojiSpan, start, end, 33);
        return true;
    }

    public void postResult(font.FontResult fontResult) {
        int resultStatus = fontResult.status;
        Object obj = this.first;
        Object obj2 = this.second;
        // Status 0 posts the typeface; any other status posts a failure task carrying that status.
        // Both go through the handler, so the callback runs on the handler's thread.
        if (resultStatus == 0) {
            ((Handler) obj2).post(new request.DelayedPost((AppStateHelper) obj, fontResult.typeface, 4, false));
        } else {
            ((Handler) obj2).post(new font.FailureTask(resultStatus, 0, (AppStateHelper) obj));
        }
    }
    */

    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                return "Bounds{lower=" + this.first + " upper=" + this.second + "}";
            /* Library copy (androidx.loader LoaderManagerImpl.toString), not reached by the app; kept out of the compile.
            case 21:
                StringBuilder sb = new StringBuilder(128);
                sb.append("LoaderManager{");
                sb.append(Integer.toHexString(System.identityHashCode(this)));
                sb.append(" in ");
                androidx.lifecycle.r_2 lifecycleOwner = (androidx.lifecycle.r_2) this.first;
                if (lifecycleOwner == null) {
                    sb.append("null");
                } else {
                    String simpleName = lifecycleOwner.getClass().getSimpleName();
                    // Anonymous classes have an empty simple name, so the part after the last '.'
                    // (char 46) is used instead; "com.x.Foo$1" becomes "Foo$1".
                    if (simpleName.length() <= 0) {
                        simpleName = lifecycleOwner.getClass().getName();
                        int lastIndexOf = simpleName.lastIndexOf(46);
                        if (lastIndexOf > 0) {
                            simpleName = simpleName.substring(lastIndexOf + 1);
                        }
                    }
                    sb.append(simpleName);
                    sb.append('{');
                    sb.append(Integer.toHexString(System.identityHashCode(lifecycleOwner)));
                }
                return sb.append("}}").toString();
            */
            default:
                return super.toString();
        }
    }
}
