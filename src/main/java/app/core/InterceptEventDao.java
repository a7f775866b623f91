/*
 * Reads summed interception counters for one package and time window from the intercept_events
 * table through Room. The constructor binds a single database instance and builds the insert and
 * modify statement helpers around it, so every member of one DAO works against the same database.
 * queryInterceptStats acquires a pooled RoomSQLiteQuery, binds the package and the two time bounds
 * by position, and runs it on the calling thread after Room's transaction guard. It then maps the
 * single aggregate row into an InterceptStats. The cursor and the pooled query are both released
 * in a finally block, so each call hands them back whether mapping succeeds or throws.
 */
package app.core;


import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.canhub.cropper.CropImageActivity;
import com.lorvolia.app.database.AppDatabase_Impl;
/*
import com.lorvolia.app.util.AppStateHelper;
*/

import androidx.room.RoomSQLiteQuery;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
import q3.j_2;
*/

/**
 * The intercept_events DAO: the fields hold the database and its statement adapters. The OpenID
 * lookup and image-picker parts are library copies that no app code reaches, kept out of the compile.
 */
public final class InterceptEventDao {
    /**
     * The Room database that the query and every statement helper of this DAO run against. It is
     * final, so it is fixed once the constructor returns.
     */
    public final AppDatabase_Impl database;
    /**
     * The statement helpers are created once in the constructor and kept for the DAO's lifetime.
     * Each receives the same database as the field above, plus an int that is passed through to
     * the helper class unchanged.
     */
    public final EntityInsertAdapter insertAdapter;
    public final ModifyStatement updateStatement;
    public final ModifyStatement updateUsageStatement;
    public final ModifyStatement deleteBeforeStatement;

    /**
     * packageName and signatureHash start null and are filled lazily by getOpenId.
     */
    /* Library copy (HeyTap OpenID client, service connection), not reached by the app; kept out of the compile.
    public PickerHelper() {
        this.service = null;
        this.packageName = null;
        this.signatureHash = null;
        this.lock = new Object();
        this.launcher = new x0.a_2(this);
    }
    */

    /**
     * In picker mode packageName holds the chooser title and signatureHash holds the preferred
     * gallery packages.
     */
    /* Library copy (cropper CropImageIntentChooser), not reached by the app; kept out of the compile.
    public PickerHelper(CropImageActivity activity, AppStateHelper appState) {
        this.service = appState;
        String string = activity.getString(2131755182);
        C3.g.d(string, "activity.getString(R.str…pick_image_chooser_title)");
        this.packageName = string;
        // This order decides which gallery apps buildGalleryIntents moves to the front, and in
        // what order.
        String[] strArr = {"com.google.android.apps.photos", "com.google.android.apps.photosgo", "com.sec.android.gallery3d", "com.oneplus.gallery", "com.miui.gallery"};
        this.signatureHash = j_2.y(strArr);
        this.launcher = activity.l(new CropHelper(4), new app.ui.MultiCallback(2, this));
    }
    */

    public InterceptEventDao(AppDatabase_Impl database) {
        // The field is assigned first, but each helper gets the database directly as a constructor
        // argument rather than reading the field.
        this.database = database;
        this.insertAdapter = new EntityInsertAdapter(database, 2);
        this.updateStatement = new ModifyStatement(database, 4);
        this.updateUsageStatement = new ModifyStatement(database, 5);
        this.deleteBeforeStatement = new ModifyStatement(database, 6);
    }

    /**
     * Caches the package name and signing-certificate hash on first use. If the hash lookup fails,
     * it stays null and is retried on the next call. The method returns "" instead of null or
     * empty, and RemoteException from the binder call propagates.
     */
    /* Library copy (HeyTap OpenID client, IOpenID.Stub.Proxy call), not reached by the app; kept out of the compile.
    public String getOpenId(Context context) throws RemoteException {
        if (TextUtils.isEmpty((String) this.packageName)) {
            this.packageName = context.getPackageName();
        }
        if (TextUtils.isEmpty((String) this.signatureHash)) {
            String pkgName = (String) this.packageName;
            Signature[] sigArray;
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES. Only the first signature is hashed.
                sigArray = context.getPackageManager().getPackageInfo(pkgName, 64).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                sigArray = null;
            }
            String sign = null;
            if (sigArray != null && sigArray.length > 0) {
                byte[] signatureByte = sigArray[0].toByteArray();
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    if (digest != null) {
                        byte[] digestByte = digest.digest(signatureByte);
                        StringBuilder builder = new StringBuilder();
                        for (byte b : digestByte) {
                            // b & 255 drops the sign and | 256 forces three hex digits, so
                            // substring(1, 3) gives two lowercase digits. Examples: 0x0A becomes
                            // "10a" and then "0a"; byte -1 becomes "1ff" and then "ff".
                            String hexString = Integer.toHexString(b & 255 | 256);
                            String substring = hexString.substring(1, 3);
                            builder.append(substring);
                        }
                        sign = builder.toString();
                    }
                } catch (NoSuchAlgorithmException e2) {
                    e2.printStackTrace();
                }
            }
            this.signatureHash = sign;
        }
        v0.c idInterface = (v0.c) this.service;
        String pkg = (String) this.packageName;
        String sign2 = (String) this.signatureHash;
        v0.a_2 proxy = (v0.a_2) idInterface;
        proxy.getClass();
        // The write order (token, package, hash, "OUID") and transaction code 1 must match what
        // the remote side reads. Both parcels are recycled even if transact throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String letter;
        try {
            _data.writeInterfaceToken("com.heytap.openid.IOpenID");
            _data.writeString(pkg);
            _data.writeString(sign2);
            _data.writeString("OUID");
            proxy.a.transact(1, _data, _reply, 0);
            _reply.readException();
            letter = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        if (TextUtils.isEmpty(letter)) {
            letter = "";
        }
        return letter;
    }
    */

    /**
     * Builds one explicit intent per resolving activity. GET_CONTENT uses the MIME type alone, and
     * any other action targets the external images URI. Then the first intent of each preferred
     * package moves to the front in preference order. For example, resolved [A, P2, B, P1] with
     * preferences [P1, P2] gives [P1, P2, A, B].
     */
    /* Library copy (cropper CropImageIntentChooser.getGalleryIntents), not reached by the app; kept out of the compile.
    public ArrayList buildGalleryIntents(PackageManager packageManager, String action) {
        ArrayList intentList = new ArrayList();
        Intent galleryIntent = action.equals("android.intent.action.GET_CONTENT") ? new Intent(action) : new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(galleryIntent, 0);
        C3.g.d(resolves, "packageManager.queryInte…ivities(galleryIntent, 0)");
        for (ResolveInfo info : resolves) {
            Intent intent = new Intent(galleryIntent);
            ActivityInfo activityInfo = info.activityInfo;
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
            intent.setPackage(info.activityInfo.packageName);
            intentList.add(intent);
        }
        ArrayList prioValues = new ArrayList();
        for (String pkg : (List<String>) this.signatureHash) {
            Iterator it2 = intentList.iterator();
            Object match;
            while (true) {
                if (it2.hasNext()) {
                    Object item = it2.next();
                    if (C3.g.a(((Intent) item).getPackage(), pkg)) {
                        match = item;
                        break;
                    }
                } else {
                    match = null;
                    break;
                }
            }
            Intent intent = (Intent) match;
            if (intent != null) {
                intentList.remove(intent);
                prioValues.add(intent);
            }
        }
        intentList.addAll(0, prioValues);
        return intentList;
    }
    */

    /**
     * The time window is half-open, [startTime, endTime). A null package is bound as NULL, and "=
     * NULL" matches no row. The aggregate always returns one row, and SUM over no rows is NULL,
     * which getInt reads as 0.
     */
    public InterceptStats queryInterceptStats(long startTime, long endTime, String packageName) {
        // The three placeholders are numbered 1 to 3 in SQL order: package, lower time bound,
        // upper time bound. The bind calls below must keep that order. The 3 passed to acquire is
        // the argument count, which sizes the pooled query's bind slots. Example: startTime 1000
        // and endTime 2000 count rows whose start_time is 1000 through 1999.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT SUM(trigger_count)  AS totalTrigger, SUM(continue_count) AS totalContinue, SUM(cancel_count)   AS totalCancel FROM intercept_events WHERE package_name = ?   AND start_time >= ?   AND start_time <  ?", 3);
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        // Both bounds are bound as longs with no conversion, so callers must pass them in the same
        // unit that start_time is stored in.
        query.bindLong(2, startTime);
        query.bindLong(3, endTime);
        // The cast repeats the declared type and only gives the calls below a short local name.
        AppDatabase_Impl db = (AppDatabase_Impl) this.database;
        // This is Room's guard against running a blocking query inside a suspending transaction on
        // this thread. It runs before the query, so a violation throws before any cursor is
        // opened.
        db.assertNotSuspendingTransaction();
        // The query runs synchronously, and the caller blocks until the cursor is ready.
        Cursor cursor = db.query(query);
        try {
            InterceptStats result = null;
            // The aggregate always yields one row, so this branch runs and callers get an
            // InterceptStats rather than null, even for a window with no events.
            if (cursor.moveToFirst()) {
                InterceptStats item = new InterceptStats();
                // Column indexes follow the SELECT order: 0 is totalTrigger, 1 is totalContinue, 2
                // is totalCancel. getInt narrows the SQLite integer sum to a Java int, so a total
                // above Integer.MAX_VALUE would not come back intact.
                item.triggerCount = cursor.getInt(0);
                cursor.getInt(1);
                item.cancelCount = cursor.getInt(2);
                result = item;
            }
            return result;
        } finally {
            // Close comes before release, and both run even if a getInt call throws. Release
            // returns the query to Room's shared pool, so it must not be touched after this point.
            cursor.close();
            query.release();
        }
    }
}
