/*
 * Static helpers for the image cropper: a permission check that also consults app ops, a
 * cache-rank comparison of two network requests, line readers over a BufferedReader, Uri lookup
 * for a file that will be shared, and activity-result parsing. Only parseResult uses the kind
 * field, which the constructor fixes and which decides how a returned Intent and result code
 * become a value. The static methods keep no state between calls. isPreferredOver reads ranks from
 * the shared CacheKeys cache.
 */
package app.crop;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import base.Pair;
import cache.Cache;
import cache.CacheEntry;
import collections.ArraysKt;
import collections.CloseableKt;
import collections.CollectionsKt;
import collections.EmptyMap;
import common.Utils;
import compat.AppOpsCompat;
import compat.AppOpsHelper;
import netcache.CacheInfo;
import netcache.CacheKeys;
import request.Request;
import result.IntentResult;
import runtime.Intrinsics;
import storage.Storage;
import widget.ListHost;

public final class CropHelper {
    /**
     * Chooses the parseResult branch: 0 gives a crop result, 1 and 4 an IntentResult, 2 a data
     * Uri, 3 a permission map, and any other value a Boolean.
     */
    public final int kind;

    public CropHelper(int i2) {
        this.kind = i2;
    }

    /**
     * Returns 0 when the permission is granted and -1 when the permission itself is denied or no
     * package exists for the uid. Returns -2 when the permission is held but its app op is not
     * allowed. A permission with no matching app op counts as granted once checkPermission passes.
     */
    public static int checkOpsPermission(Context context, String str) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(str, pid, uid) == -1) {
            return -1;
        }
        String permissionToOp = AppOpsCompat.permissionToOp(str);
        if (permissionToOp == null) {
            return 0;
        }
        // If the context gives no package name, the first package registered for this uid is used;
        // when the uid has no packages, the result is a denial.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        int myUid = Process.myUid();
        String packageName2 = context.getPackageName();
        // Both uids come from Process.myUid(), so z is true exactly when the context reported a
        // package name at the start.
        boolean z = myUid == uid && Objects.equals(packageName2, packageName);
        int i2 = Build.VERSION.SDK_INT;
        if (!z) {
            if (AppOpsCompat.checkOp(AppOpsCompat.getServiceWrapper(context, AppOpsManager.class), permissionToOp, packageName) != 0) {
                return -2;
            }
            return 0;
        } else if (i2 >= 29) {
            AppOpsManager service = AppOpsHelper.getService(context);
            int noteOp = AppOpsHelper.noteOp(service, permissionToOp, Binder.getCallingUid(), packageName);
            if (noteOp == 0) {
                noteOp = AppOpsHelper.noteOp(service, permissionToOp, uid, AppOpsHelper.getCallerPackage(context));
            }
            if (noteOp != 0) {
                return -2;
            }
            return 0;
        } else {
            if (AppOpsCompat.checkOp(AppOpsCompat.getServiceWrapper(context, AppOpsManager.class), permissionToOp, packageName) != 0) {
                return -2;
            }
            return 0;
        }
    }

    /**
     * Sets the slots from i2 inclusive to i3 exclusive to null. Nothing happens when i2 >= i3, and
     * an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static final void clearRange(Object[] objArr, int i2, int i3) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        while (i2 < i3) {
            objArr[i2] = null;
            i2++;
        }
    }

    /**
     * Clears the system property named str and ignores any failure. When Storage.canAccess passes
     * and storage is mounted, it deletes the file at the path Utils.joinPath builds from
     * .SystemConfig, the separator and str, if that file exists. The result is the empty string
     * when canAccess fails or a delete was attempted, and null otherwise; the result does not
     * depend on whether delete succeeded.
     */
    public static String clearSystemConfig(String str) {
        try {
            System.clearProperty(str);
        } catch (Throwable unused) {
        }
        String str2 = "";
        if (Storage.canAccess(str2)) {
            String joinPath = Utils.joinPath(new StringBuilder(".SystemConfig"), File.separator, str);
            try {
                if (Storage.isStorageMounted()) {
                    String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File file = new File(absolutePath, joinPath);
                    if (file.exists()) {
                        file.delete();
                        return str2;
                    }
                }
            } catch (Exception unused2) {
            }
            str2 = null;
        }
        return str2;
    }

    /**
     * Decides whether request should win over request2 by ranks stored in the CacheKeys cache
     * under keys built from protocol, host and path. A null request, or one whose key is null or
     * empty, loses; a null request2, or one whose key is null or empty, makes request win.
     */
    public static boolean isPreferredOver(Request request, Request request2) {
        if (request == null) {
            return false;
        }
        if (request2 == null) {
            return true;
        }
        String key1 = CacheKeys.buildKey(request.protocol, request.host, request.path);
        String key2 = CacheKeys.buildKey(request2.protocol, request2.host, request2.path);
        if (key1 == null || key1.length() == 0) {
            return false;
        }
        if (key2 == null || key2.length() == 0) {
            return true;
        }
        CacheKeys cacheKeys = CacheKeys.INSTANCE;
        cacheKeys.getClass();
        CacheInfo cacheInfo2 = null;
        Cache cache = cacheKeys.cache;
        CacheInfo cacheInfo;
        if (key1.isEmpty()) {
            cacheInfo = null;
        } else {
            // A key with no stored entry, or whose entry is another CacheEntry type, gets a fresh
            // CacheInfo, so its rank is that type's default.
            CacheEntry entry = (CacheEntry) cache.entries.get(key1);
            cacheInfo = entry instanceof CacheInfo ? (CacheInfo) entry : new CacheInfo();
        }
        if (!key2.isEmpty()) {
            CacheEntry entry2 = (CacheEntry) cache.entries.get(key2);
            cacheInfo2 = entry2 instanceof CacheInfo ? (CacheInfo) entry2 : new CacheInfo();
        }
        int i3 = cacheInfo.rank;
        int i4 = cacheInfo2.rank;
        String str2 = request.protocol;
        String str3 = request2.protocol;
        // Null protocols become empty strings so the equals checks cannot throw; two null
        // protocols count as the same protocol, so the HTTP/3 rules are skipped.
        if (str2 == null) {
            str2 = "";
        }
        if (str3 == null) {
            str3 = "";
        }
        // HTTP/3 against another protocol is decided by fixed rank thresholds first.
        if (str2.equals("http_version_3") && !str2.equals(str3)) {
            // Example: request on http_version_3 with rank 150 against request2 on another
            // protocol with rank 600 returns true, although 600 is higher. With ranks 700 and 500
            // it returns false, although 700 is higher.
            if (i3 < 200 && i4 == 600) {
                return true;
            }
            if (i3 > 600 && i4 > 400) {
                return false;
            }
        } else if (str3.equals("http_version_3") && !str2.equals(str3)) {
            if (i4 < 200 && i3 == 600) {
                return false;
            }
            if (i4 > 600 && i3 > 400) {
                return true;
            }
        }
        // Without a threshold decision, request wins unless request2 ranks strictly higher, so
        // equal ranks favour request.
        if (i4 > i3) {
            return false;
        }
        return true;
    }

    /**
     * Collects lines, adding a newline to each, until end of stream or a line that is empty after
     * trimming; that blank line is consumed but not returned. Example: lines a, b, blank, c give
     * a\nb\n and leave c unread.
     */
    public static String readUntilBlankLine(BufferedReader bufferedReader) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null || readLine.trim().length() <= 0) {
                return stringBuffer.toString();
            }
            stringBuffer.append(readLine.concat("\n"));
        }
    }

    /**
     * Passes the context and resource id straight to the ListHost singleton and returns its
     * drawable.
     */
    public static Drawable resolveDrawable(Context context, int i2) {
        return ListHost.getInstance().getDrawable(context, i2);
    }

    public static final Uri getCropImageUri(Context context, File file) {
        String concat = Utils.concat(context.getPackageName(), ".cropper.fileprovider");
        try {
            Log.i("AIC", "Try get URI for scope storage - content://");
            Uri uri = FileProvider.d(context, concat, file);
            Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(context, authority, file)");
            return uri;
        } catch (Exception e) {
            try {
                Log.e("AIC", String.valueOf(e.getMessage()));
                Log.w("AIC", "ANR Risk -- Copying the file the location cache to avoid 'external-files-path' bug for N+ devices");
                File file3 = new File(context.getCacheDir(), "CROP_LIB_CACHE");
                file3.mkdirs();
                File file4 = new File(file3, file.getName());
                InputStream inputStream = null;
                OutputStream outputStream = null;
                Uri uri;
                try {
                    inputStream = new FileInputStream(file);
                    outputStream = new FileOutputStream(file4);
                    // Copies in 8192-byte chunks until read returns -1 at end of stream.
                    byte[] bArr = new byte[8192];
                    for (int read = inputStream.read(bArr); read >= 0; read = inputStream.read(bArr)) {
                        outputStream.write(bArr, 0, read);
                    }
                    Log.i("AIC", "Completed Android N+ file copy. Attempting to return the cached file");
                    uri = FileProvider.d(context, concat, file4);
                    Intrinsics.checkNotNullExpressionValue(uri, "getUriForFile(context, authority, cacheLocation)");
                } catch (Exception e2) {
                    Uri parse;
                    try {
                        Log.e("AIC", String.valueOf(e2.getMessage()));
                        Log.i("AIC", "Trying to provide URI manually");
                        String str = "content://" + concat + "/files/my_images/";
                        Files.createDirectories(Paths.get(str, new String[0]));
                        parse = Uri.parse(str + file.getName());
                        Intrinsics.checkNotNullExpressionValue(parse, "parse(\"$path${file.name}\")");
                    } catch (Throwable th) {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        throw th;
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    return parse;
                } catch (Throwable th) {
                    // Throwables that are not Exceptions still close whichever streams opened,
                    // then pass out of the method because the outer handler catches only
                    // Exception.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    throw th;
                }
                inputStream.close();
                outputStream.close();
                return uri;
            } catch (Exception e3) {
                Log.e("AIC", String.valueOf(e3.getMessage()));
                if (Build.VERSION.SDK_INT < 29) {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        try {
                            Log.i("AIC", "Use External storage, do not work for OS 29 and above");
                            // The external cache path is joined with the file's full absolute
                            // path, so /cache and /data/f.png give /cache/data/f.png.
                            Uri uri = Uri.fromFile(new File(externalCacheDir.getPath(), file.getAbsolutePath()));
                            Intrinsics.checkNotNullExpressionValue(uri, "fromFile(File(cacheDir.path, file.absolutePath))");
                            return uri;
                        } catch (Exception e4) {
                            Log.e("AIC", String.valueOf(e4.getMessage()));
                        }
                    }
                }
                Log.i("AIC", "Try get URI using file://");
                Uri uri = Uri.fromFile(file);
                Intrinsics.checkNotNullExpressionValue(uri, "fromFile(file)");
                return uri;
            }
        }
    }

    /**
     * Reads until a line fully matches one of the patterns, tried in argument order, and returns
     * that pattern and the line as a two-element array. Lines read before the match are consumed.
     * End of stream gives null, and with no patterns the whole stream is read and null is
     * returned.
     */
    public static Object[] findMatchingLine(BufferedReader bufferedReader, Pattern... patternArr) throws IOException {
        while (true) {
            String readLine = bufferedReader.readLine();
            if (readLine == null) {
                return null;
            }
            for (Pattern pattern : patternArr) {
                if (pattern.matcher(readLine).matches()) {
                    return new Object[]{pattern, readLine};
                }
            }
        }
    }

    /**
     * Turns an activity result into this helper's value; i2 is the result code, where -1 is
     * RESULT_OK and 0 is RESULT_CANCELED.
     */
    public final Object parseResult(Intent intent, int i2) {
        Intent intent2;
        switch (this.kind) {
            case 0:
                Parcelable parcelable = null;
                if (intent != null) {
                    parcelable = intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                }
                CropResult cropResult = null;
                if (parcelable instanceof CropResult) {
                    cropResult = (CropResult) parcelable;
                }
                // A missing extra, an extra of another type, or a cancelled result yields the
                // CANCELLED marker instead of a CropResult.
                if (cropResult == null || i2 == 0) {
                    return DatePickerModel.CANCELLED;
                }
                return cropResult;
            case 1:
                return new IntentResult(intent, i2);
            case 2:
                // The Intent's data Uri is returned only with result code -1; any other code or a
                // null Intent gives null.
                if (i2 != -1) {
                    intent2 = null;
                } else {
                    intent2 = intent;
                }
                if (intent2 != null) {
                    return intent2.getData();
                }
                return null;
            case 3:
                if (i2 != -1 || intent == null) {
                    return EmptyMap.EMPTY;
                }
                String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                if (intArrayExtra == null || stringArrayExtra == null) {
                    return EmptyMap.EMPTY;
                }
                ArrayList arrayList = new ArrayList(intArrayExtra.length);
                // A grant value of 0 marks that permission as granted.
                for (int i8 : intArrayExtra) {
                    arrayList.add(Boolean.valueOf(i8 == 0));
                }
                ArrayList permissions = ArraysKt.asList(stringArrayExtra);
                Iterator it = permissions.iterator();
                Iterator it2 = arrayList.iterator();
                // Names and grant flags are paired by position, and pairing stops at the shorter
                // list, so unmatched entries are dropped. Example: names A, B with results 0, -1
                // give {A=true, B=false}.
                ArrayList arrayList2 = new ArrayList(Math.min(CollectionsKt.collectionSizeOrDefault(permissions), CollectionsKt.collectionSizeOrDefault(arrayList)));
                while (it.hasNext() && it2.hasNext()) {
                    arrayList2.add(new Pair(it.next(), it2.next()));
                }
                return CloseableKt.toMap(arrayList2);
            case 4:
                return new IntentResult(intent, i2);
            default:
                return Boolean.valueOf(i2 == -1);
        }
    }
}
