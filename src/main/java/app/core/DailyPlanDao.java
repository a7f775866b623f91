/*
 * Serves one of two roles, chosen by the constructor and recorded in kind. Kind 0 wraps a Room
 * database and its helper objects to delete, query and update daily_plan rows. Kind 1 stores four
 * font-provider values and lets toString print them, with certificates in Base64. The fields are
 * typed Object and cast wherever they are used, so calling a database method on a kind 1 instance
 * fails with ClassCastException, because a String cannot be cast to AppDatabase_Impl.
 */
package app.core;

import android.database.Cursor;
import android.util.Base64;

import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.DailyPlanOverlayLite;
import com.lorvolia.app.model.DailyPlanSummary;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

/*
import request.EmojiConfigHelper;
*/

public final class DailyPlanDao {
    /**
     * Records the role: 0 for the database constructor, 1 for the provider one; toString branches
     * on it.
     */
    public final int kind;
    /**
     * Each of these fields holds a different kind of object depending on kind: database helpers
     * for kind 0, and strings or the certificate list for kind 1.
     */
    public final Object database;
    public final Object insertionAdapter;
    public final Object updateAdapter;
    public final Object deleteStatement;
    public final Object completeStatement;

    public DailyPlanDao(AppDatabase_Impl database) {
        this.kind = 0;
        this.database = database;
        this.insertionAdapter = new EntityInsertAdapter(database, 1);
        this.updateAdapter = new EntityDeleteUpdateAdapter(database, 2);
        this.deleteStatement = new ModifyStatement(database, 1);
        this.completeStatement = new ModifyStatement(database, 2);
        new ModifyStatement(database, 3);
    }

    /**
     * Kind 1: the getClass calls throw NullPointerException early on a null authority, package or
     * certificate list, while query may be null. completeStatement keeps the joined id, e.g.
     * "a-b-c" for authority "a", package "b", query "c".
     */
    public DailyPlanDao(String providerAuthority, String providerPackage, String query, List certificates) {
        this.kind = 1;
        providerAuthority.getClass();
        this.database = providerAuthority;
        providerPackage.getClass();
        this.insertionAdapter = providerPackage;
        this.updateAdapter = query;
        certificates.getClass();
        this.deleteStatement = certificates;
        // String concatenation turns a null query into the text "null", e.g. "a-b-null".
        this.completeStatement = providerAuthority + "-" + providerPackage + "-" + query;
    }

    /* Library copy (Qiniu upload options defaults), not reached by the app; kept out of the compile.
    public DailyPlanDao() {
        this.kind = 2;
        try {
            throw null;
        } catch (Exception unused) {
            this.database = new HashMap();
            this.clearAdapter = new HashMap();
            this.insertAdapter = "application/octet-stream";
            this.deleteAdapter = new EmojiConfigHelper(15);
            this.updateAdapter = new B2.e_2(16);
        }
    }
    */

    /**
     * setTransactionSuccessful() is reached only when the delete returns, so a failing delete skips
     * it. endTransaction() and release() run either way, and release() hands the statement back.
     */
    public void deleteById(long id) {
        AppDatabase_Impl db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        // Binds id to the first placeholder of the statement that the delete helper supplies, and
        // hands the statement back in the finally block.
        ModifyStatement stmt = (ModifyStatement) this.deleteStatement;
        SupportSQLiteStatement statement = stmt.acquire();
        statement.bindLong(1, id);
        db.beginTransaction();
        try {
            // The affected-row count is discarded, so deleting an id that has no row completes
            // without error.
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.release(statement);
        }
    }

    public ArrayList getTopPlans(int planDay) {
        // Returns at most 8 active rows for the day, with unfinished plans first (isCompleted 0
        // sorts before 1), then lower priority values, then older createTime.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id, title, isCompleted FROM daily_plan WHERE planDay = ? AND isActive = 1 ORDER BY isCompleted ASC, priority ASC, createTime ASC LIMIT 8", 1);
        query.bindLong(1, planDay);
        AppDatabase_Impl db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            // These fixed indexes follow the column order of the SELECT above: id, title,
            // isCompleted.
            int indexId = 0;
            int indexTitle = 1;
            int indexIsCompleted = 2;
            // The capacity comes from the cursor's row count, which the LIMIT keeps at 8 or below.
            ArrayList result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                DailyPlanOverlayLite item = new DailyPlanOverlayLite();
                item.id = cursor.getLong(indexId);
                // A NULL title stays null instead of being read with getString.
                if (cursor.isNull(indexTitle)) {
                    item.title = null;
                } else {
                    item.title = cursor.getString(indexTitle);
                }
                // Any nonzero stored value maps to true.
                item.isCompleted = cursor.getInt(indexIsCompleted) != 0;
                result.add(item);
            }
            // When no row matches, this returns an empty list, not null.
            return result;
        } finally {
            // The finally block closes the cursor and releases the query even when reading a row
            // throws.
            cursor.close();
            query.release();
        }
    }

    public DailyPlanSummary getPlanSummary(int planDay) {
        // Unlike getTopPlans, this counts inactive rows too. Example: three rows with isCompleted
        // 1, 0, 1 give total 3 and completed 2. An aggregate without GROUP BY still yields one row
        // when nothing matches; COUNT is then 0 and SUM is SQL NULL.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) as total, SUM(CASE WHEN isCompleted = 1 THEN 1 ELSE 0 END) as completed FROM daily_plan WHERE planDay = ?", 1);
        query.bindLong(1, planDay);
        AppDatabase_Impl db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query);
        try {
            DailyPlanSummary result = null;
            if (cursor.moveToFirst()) {
                DailyPlanSummary item = new DailyPlanSummary();
                // Columns are read by position: 0 is total and 1 is completed.
                item.total = cursor.getInt(0);
                item.completed = cursor.getInt(1);
                result = item;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * The update runs in a transaction, and setTransactionSuccessful() is reached only when handle()
     * returns.
     */
    public void updatePlan(DailyPlan plan) {
        AppDatabase_Impl db = (AppDatabase_Impl) this.database;
        // Room rejects this blocking call when it is made from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((EntityDeleteUpdateAdapter) this.updateAdapter).handle(plan);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only kind 1 gets the custom text; every other kind falls back to Object.toString.
     */
    @Override
    public String toString() {
        String result;
        switch (this.kind) {
            case 1:
                StringBuilder sb = new StringBuilder();
                // Each value is appended as is, so a null query prints as "null".
                sb.append("FontRequest {mProviderAuthority: " + ((String) this.database) + ", mProviderPackage: " + ((String) this.insertionAdapter) + ", mQuery: " + ((String) this.updateAdapter) + ", mCertificates:");
                int i = 0;
                while (true) {
                    // Treats the certificate field as a list of groups of byte arrays. Each group
                    // prints in brackets, and each array prints as quoted Base64 with flag 0
                    // (DEFAULT), which ends in a newline. Example: one group holding bytes 1, 2, 3
                    // prints " [ "AQID\n" ]".
                    List<List<byte[]>> list = (List) this.deleteStatement;
                    int i2 = i;
                    if (i2 >= list.size()) {
                        break;
                    }
                    sb.append(" [");
                    List all = list.get(i2);
                    int j = 0;
                    while (true) {
                        int j2 = j;
                        if (j2 >= all.size()) {
                            break;
                        }
                        sb.append(" \"");
                        sb.append(Base64.encodeToString((byte[]) all.get(j2), 0));
                        sb.append("\"");
                        j = j2 + 1;
                    }
                    sb.append(" ]");
                    i = i2 + 1;
                }
                sb.append("}");
                // This suffix comes right after the closing brace with no separator, and its count
                // is always the literal 0.
                sb.append("mCertificatesArray: 0");
                result = sb.toString();
                break;
            default:
                result = super.toString();
                break;
        }
        return result;
    }
}
