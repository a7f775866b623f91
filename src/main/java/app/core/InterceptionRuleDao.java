/*
 * Reads and updates rows of the interception_rules table through Room, mapping each row into a
 * RuleEntity. The four fields are typed Object and cast at each use. Only the AppDatabase_Impl
 * constructor puts a database and three entity adapters in place; the four-argument constructor
 * stores whatever it receives, and the no-argument one leaves everything null. Each query acquires
 * a pooled RoomSQLiteQuery, passes Room's transaction guard, reads columns by name, and releases
 * the cursor and query in finally blocks. updateRule wraps the update adapter in a begin,
 * mark-successful and end transaction, so a failed update leaves nothing committed.
 */
package app.core;

/*
import M.C_2;
*/

import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

/*
import androidx.emoji2.text.s_2;
import androidx.emoji2.text.v_2;
import androidx.fragment.app.H;
import androidx.fragment.app.J_2;
import androidx.fragment.app.M_2;
*/

/*
import app.image.TaggedImageTarget;

import b3.n_2;
*/

import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.RuleEntity;
import com.lorvolia.app.util.DispatchHolder;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interception_rules DAO: the fields hold the database and its statement adapters. The
 * fragment store, call dispatcher, symbol index and upload callback parts are library copies that
 * no app code reaches, kept out of the compile.
 */
public final class InterceptionRuleDao {
    /**
     * The fields are declared as Object, so nothing checks their contents at construction. Each
     * method casts to the type it needs, and a mismatch surfaces only as a ClassCastException when
     * that method is called.
     */
    public Object insertAdapter;
    public Object deleteAdapter;
    public Object updateAdapter;
    /**
     * The queries and updateRule use this field as AppDatabase_Impl, and getAddedFragments uses it
     * as an ArrayList. One instance can hold only one of these.
     */
    public Object database;

    /**
     * Assigns the arguments as given, with no checks. Callers must pass them in parameter order
     * (update adapter, database, insert adapter, delete adapter), which differs from the order the
     * fields are declared in.
     */
    public InterceptionRuleDao(Object updateAdapter, Object database, Object insertAdapter, Object deleteAdapter) {
        this.updateAdapter = updateAdapter;
        this.database = database;
        this.insertAdapter = insertAdapter;
        this.deleteAdapter = deleteAdapter;
    }

    /**
     * updateAdapter updates a rule, insertAdapter inserts one and deleteAdapter deletes one.
     */
    public InterceptionRuleDao(AppDatabase_Impl database) {
        // updateAdapter and deleteAdapter are both EntityDeleteUpdateAdapter instances on the same
        // database, told apart only by the int argument: 4 for the update adapter and 3 for the
        // delete adapter. The insert adapter is an EntityInsertAdapter built with 3.
        this(new EntityDeleteUpdateAdapter(database, 4), database, new EntityInsertAdapter(database, 3), new EntityDeleteUpdateAdapter(database, 3));
    }

    /**
     * Variant 3: database is the added-fragment list and activeFragments maps who to a state
     * manager. The default variant gives three deques: ready calls, running calls and dao.
     */
    /* Library copy (fragment FragmentStore, okhttp Dispatcher, transition TransitionValuesMaps), not reached by the app; kept out of the compile.
    public AppCoordinator(int variant) {
        switch (variant) {
            case 3:
                this.database = new ArrayList();
                this.activeFragments = new HashMap();
                this.runningCalls = new HashMap();
                break;
            case 7:
                this.database = new q.b_2();
                this.activeFragments = new SparseArray();
                this.runningCalls = new q.e_2();
                this.dao = new q.b_2();
                break;
            default:
                this.activeFragments = new ArrayDeque();
                this.runningCalls = new ArrayDeque();
                this.dao = new ArrayDeque();
                break;
        }
    }
    */

    /**
     * Each symbol's code point fills chars 2i and 2i+1 of activeFragments. A code point needing
     * only one char leaves the second slot empty. Each symbol is also added to runningCalls.
     */
    /* Library copy (emoji2 MetadataRepo), not reached by the app; kept out of the compile.
    public AppCoordinator(Typeface typeface, V.b_2 metadata) {
        this.dao = typeface;
        this.database = metadata;
        this.runningCalls = new s_2(1024);
        // Length of the symbol list vector in the flatbuffer
        int listOffset = metadata.a(6);
        int symbolCount;
        if (listOffset != 0) {
            // Reads a flatbuffer vector length. The field offset is relative to the table start,
            // and the int found there points to the vector, whose first int is its length.
            // Example: table at 100, field at 8, stored value 20, so the length is read at 128.
            int vectorPos = listOffset + metadata.a;
            int vectorStart = ((ByteBuffer) metadata.d).getInt(vectorPos) + vectorPos;
            symbolCount = ((ByteBuffer) metadata.d).getInt(vectorStart);
        } else {
            symbolCount = 0;
        }
        this.activeFragments = new char[symbolCount * 2];
        // This count must equal symbolCount, or writes at i * 2 would run past the char array.
        int listOffset2 = metadata.a(6);
        int count;
        if (listOffset2 != 0) {
            int vectorPos = listOffset2 + metadata.a;
            int vectorStart = ((ByteBuffer) metadata.d).getInt(vectorPos) + vectorPos;
            count = ((ByteBuffer) metadata.d).getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int i = 0; i < count; i++) {
            v_2 item = new v_2(this, i);
            C_2 table = item.b();
            int idOffset = table.a(4);
            // A missing id field yields code point 0.
            int codePoint = idOffset != 0 ? ((ByteBuffer) table.d).getInt(idOffset + table.a) : 0;
            Character.toChars(codePoint, (char[]) this.activeFragments, i * 2);
            C_2 table2 = item.b();
            int pointsOffset = table2.a(16);
            int pointsLength;
            if (pointsOffset != 0) {
                int vectorPos = pointsOffset + table2.a;
                int vectorStart = ((ByteBuffer) table2.d).getInt(vectorPos) + vectorPos;
                pointsLength = ((ByteBuffer) table2.d).getInt(vectorStart);
            } else {
                pointsLength = 0;
            }
            // Rejects symbols with no code points. Otherwise the end index pointsLength2 - 1
            // passed below would be -1.
            com.bumptech.glide.c.d(pointsLength > 0, "invalid metadata codepoint length");
            C_2 table3 = item.b();
            int pointsOffset2 = table3.a(16);
            int pointsLength2;
            if (pointsOffset2 != 0) {
                int vectorPos = pointsOffset2 + table3.a;
                int vectorStart = ((ByteBuffer) table3.d).getInt(vectorPos) + vectorPos;
                pointsLength2 = ((ByteBuffer) table3.d).getInt(vectorStart);
            } else {
                pointsLength2 = 0;
            }
            ((s_2) this.runningCalls).a(item, 0, pointsLength2 - 1);
        }
    }
    */

    /**
     * Upload info is stored only when e() is true and both uploadId and expireAt parsed. If
     * expireAt fails to parse after uploadId was read, nothing is stored. The holder is notified
     * in every case.
     */
    /* Library copy (Qiniu upload callbacks), not reached by the app; kept out of the compile.
    @Override
    public void a(S2.b_2 response, V2.b_2 metrics, JSONObject json) {
        X2.c task = (X2.c) this.database;
        ((b3.h) this.dao).b(task);
        Long expireAt = null;
        String uploadId = null;
        if (json != null) {
            try {
                uploadId = json.getString("uploadId");
                expireAt = json.getLong("expireAt");
            } catch (JSONException e) {
            }
        } else {
            expireAt = null;
        }
        if (response.e() && uploadId != null && expireAt != null) {
            n_2 uploadInfo = (n_2) this.activeFragments;
            uploadInfo.g_2 = uploadId;
            uploadInfo.h = expireAt;
        }
        ((DispatchHolder) this.runningCalls).a(response, metrics, json);
    }

    @Override
    public void b(S2.b_2 response, String key, V2.d_2 info, JSONObject json) {
        TaggedImageTarget target = (TaggedImageTarget) this.runningCalls;
        Z2.e_2.q((String) this.database, key, (byte[]) this.activeFragments, response, json, info, target);
    }
    */

    /**
     * Throws IllegalStateException if an equal fragment is already in the list.
     */
    /* Library copy (fragment FragmentStore), not reached by the app; kept out of the compile.
    public void addFragment(androidx.fragment.app.s_2 fragment) {
        if (((ArrayList) ((Object) this.database)).contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        synchronized (((ArrayList) ((Object) this.database))) {
            ((ArrayList) ((Object) this.database)).add(fragment);
        }
        fragment.l = true;
    }
    */

    /**
     * Returns null both for an unknown who and for one left null by makeInactive.
     */
    /* Library copy (fragment FragmentStore), not reached by the app; kept out of the compile.
    public androidx.fragment.app.s_2 findFragmentByWho(String who) {
        M_2 stateManager = (M_2) ((HashMap) this.activeFragments).get(who);
        if (stateManager != null) {
            return stateManager.c_2;
        }
        return null;
    }
    */

    /**
     * Depth-first search. A fragment whose who differs is replaced by the result of the same
     * search one level down, and null entries are skipped.
     */
    /* Library copy (fragment FragmentStore), not reached by the app; kept out of the compile.
    public androidx.fragment.app.s_2 findActiveFragmentRecursive(String who) {
        for (M_2 stateManager : (Collection<M_2>) ((HashMap) this.activeFragments).values()) {
            if (stateManager != null) {
                androidx.fragment.app.s_2 fragment = stateManager.c_2;
                if (!who.equals(fragment.f)) {
                    fragment = fragment.u.c_2.findActiveFragmentRecursive(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }
    */

    /**
     * Throws AssertionError when the call is not in the deque. promoteCalls runs after the lock is
     * released.
     */
    /* Library copy (okhttp Dispatcher), not reached by the app; kept out of the compile.
    public void finishCall(ArrayDeque arrayDeque, Object obj) {
        synchronized (this) {
            if (!arrayDeque.remove(obj)) {
                throw new AssertionError("Call wasn't in-flight!");
            }
        }
        promoteCalls();
    }
    */

    /**
     * Undoes the counter increment made in promoteCalls for this call.
     */
    /* Library copy (okhttp Dispatcher), not reached by the app; kept out of the compile.
    public void finishAsyncCall(U3.f_2 asyncCall) {
        asyncCall.b.decrementAndGet();
        finishCall((ArrayDeque) this.runningCalls, asyncCall);
    }
    */

    /**
     * Skips inactive (null) entries, so the result can be shorter than the map.
     */
    /* Library copy (fragment FragmentStore), not reached by the app; kept out of the compile.
    public ArrayList getActiveFragments() {
        ArrayList result = new ArrayList();
        Iterator iterator = ((HashMap) this.activeFragments).values().iterator();
        while (iterator.hasNext()) {
            M_2 stateManager = (M_2) iterator.next();
            if (stateManager != null) {
                result.add(stateManager);
            }
        }
        return result;
    }
    */

    /**
     * Keeps a null for each inactive entry, so the size always equals the map size.
     */
    /* Library copy (fragment FragmentStore), not reached by the app; kept out of the compile.
    public ArrayList getFragments() {
        ArrayList result = new ArrayList();
        Iterator iterator = ((HashMap) this.activeFragments).values().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            M_2 stateManager = (M_2) iterator.next();
            if (stateManager != null) {
                result.add(stateManager.c_2);
                continue;
            }
            result.add(null);
        }
        return result;
    }
    */

    /**
     * Columns are found by name, so the SELECT * column order does not matter. Null text columns
     * stay null, and an empty table gives an empty list.
     */
    public ArrayList getAll() {
        // The query has no placeholders, so it has 0 bind slots. There is no ORDER BY, so rows
        // arrive in whatever order SQLite returns them, and callers must not rely on a particular
        // order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM interception_rules", 0);
        AppDatabase_Impl appDatabase_Impl = (AppDatabase_Impl) this.database;
        // Throws before the query runs if this thread is inside a suspending Room transaction.
        appDatabase_Impl.assertNotSuspendingTransaction();
        Cursor cursor = appDatabase_Impl.query(query);
        try {
            // Each lookup throws IllegalArgumentException when the column is absent, so a table
            // missing any of these six columns fails here, before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int sourceAppIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceApp");
            int sourcePkgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourcePkg");
            int targetAppIndex = CursorUtil.getColumnIndexOrThrow(cursor, "targetApp");
            int targetPkgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "targetPkg");
            int createdTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
            // The list is presized to the row count, so adding every row never has to grow its
            // backing array.
            ArrayList rules = new ArrayList(cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                String sourceApp = cursor.isNull(sourceAppIndex) ? null : cursor.getString(sourceAppIndex);
                String sourcePkg = cursor.isNull(sourcePkgIndex) ? null : cursor.getString(sourcePkgIndex);
                String targetApp = cursor.isNull(targetAppIndex) ? null : cursor.getString(targetAppIndex);
                String targetPkg = cursor.isNull(targetPkgIndex) ? null : cursor.getString(targetPkgIndex);
                // createdTime is read as a primitive long with no isNull check, unlike the four
                // text columns.
                long createdTime = cursor.getLong(createdTimeIndex);
                RuleEntity rule = new RuleEntity(sourceApp, sourcePkg, targetApp, targetPkg, createdTime);
                // id is not a constructor argument, so it is set after construction. Without this
                // line every mapped rule would keep whatever id RuleEntity assigns by default.
                rule.id = cursor.getInt(idIndex);
                rules.add(rule);
            }
            return rules;
        } finally {
            // Runs after a normal return and after any exception from the column lookups or row
            // mapping. The cursor therefore never outlives the call, and the pooled query is
            // always handed back.
            cursor.close();
            query.release();
        }
    }

    /**
     * When empty, this returns the shared immutable empty list, which callers must not modify.
     * Otherwise it returns a copy taken under the list's lock.
     */
    public List getAddedFragments() {
        // Works only when the database field holds the ArrayList of added entries, because both
        // the emptiness check and the copy read it as that list.
        if (((ArrayList) ((Object) this.database)).isEmpty()) {
            // The shared empty list throws UnsupportedOperationException on add or remove.
            return Collections.EMPTY_LIST;
        }
        // The copy is taken while holding the list's own monitor, so it cannot interleave with
        // writers that lock the same list. Changes made to the list later do not appear in the
        // returned copy.
        synchronized (((ArrayList) ((Object) this.database))) {
            return new ArrayList((ArrayList) ((Object) this.database));
        }
    }

    /**
     * Returns null when no rule has this id.
     */
    public RuleEntity getRuleById(int id) {
        // LIMIT 1 caps the result at one row. The int id is widened by bindLong. Example:
        // getRuleById(7) binds 7 to slot 1, fetches at most the row whose id is 7, and maps it to
        // a RuleEntity with id 7.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM interception_rules WHERE id = ? LIMIT 1", 1);
        query.bindLong(1, id);
        AppDatabase_Impl appDatabase_Impl = (AppDatabase_Impl) this.database;
        appDatabase_Impl.assertNotSuspendingTransaction();
        // The query runs synchronously on the caller's thread, after the same
        // suspending-transaction guard used by getAll.
        Cursor cursor = appDatabase_Impl.query(query);
        try {
            // The column lookups and row mapping repeat getAll's exactly, so a change to the
            // entity's columns has to be made in both methods.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int sourceAppIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourceApp");
            int sourcePkgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sourcePkg");
            int targetAppIndex = CursorUtil.getColumnIndexOrThrow(cursor, "targetApp");
            int targetPkgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "targetPkg");
            int createdTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
            RuleEntity rule = null;
            if (cursor.moveToFirst()) {
                String sourceApp = cursor.isNull(sourceAppIndex) ? null : cursor.getString(sourceAppIndex);
                String sourcePkg = cursor.isNull(sourcePkgIndex) ? null : cursor.getString(sourcePkgIndex);
                String targetApp = cursor.isNull(targetAppIndex) ? null : cursor.getString(targetAppIndex);
                String targetPkg = cursor.isNull(targetPkgIndex) ? null : cursor.getString(targetPkgIndex);
                long createdTime = cursor.getLong(createdTimeIndex);
                RuleEntity entity = new RuleEntity(sourceApp, sourcePkg, targetApp, targetPkg, createdTime);
                entity.id = cursor.getInt(idIndex);
                rule = entity;
            }
            return rule;
        } finally {
            cursor.close();
            // release must follow close and happen exactly once per acquire. After it, the pooled
            // query can be reused by another caller with new bindings.
            query.release();
        }
    }

    /**
     * Does nothing if a state manager is already active under this who. An entry nulled by
     * makeInactive is replaced.
     */
    /* Library copy (fragment FragmentStore), not reached by the app; kept out of the compile.
    public void makeActive(M_2 stateManager) {
        androidx.fragment.app.s_2 fragment = stateManager.c_2;
        String who = fragment.f;
        HashMap hashMap = (HashMap) this.activeFragments;
        if (hashMap.get(who) != null) {
            return;
        }
        hashMap.put(fragment.f, stateManager);
        if (H.F(2)) {
            Log.v("FragmentManager", "Added fragment to active set " + fragment);
        }
    }
    */

    /**
     * Keeps the key with a null value instead of removing it. The log only fires when the entry
     * was active.
     */
    /* Library copy (fragment FragmentStore), not reached by the app; kept out of the compile.
    public void makeInactive(M_2 stateManager) {
        androidx.fragment.app.s_2 fragment = stateManager.c_2;
        if (fragment.B) {
            ((J_2) this.dao).e(fragment);
        }
        if (((HashMap) this.activeFragments).put(fragment.f, null) != null && H.F(2)) {
            Log.v("FragmentManager", "Removed fragment from active set " + fragment);
        }
    }
    */

    /**
     * Moves ready calls to running, in queue order, while fewer than 64 are running. A call whose
     * counter is already 5 or more stays queued for a later pass. Hitting 64 ends the scan.
     */
    /* Library copy (okhttp Dispatcher), not reached by the app; kept out of the compile.
    public void promoteCalls() {
        byte[] emptyBytes = R3.b_2.a;
        ArrayList executableCalls = new ArrayList();
        synchronized (this) {
            Iterator iterator = ((ArrayDeque) this.activeFragments).iterator();
            C3.g.d(iterator, "readyAsyncCalls.iterator()");
            while (iterator.hasNext()) {
                U3.f_2 asyncCall = (U3.f_2) iterator.next();
                if (((ArrayDeque) this.runningCalls).size() >= 64) {
                    break;
                }
                if (asyncCall.b.get() < 5) {
                    iterator.remove();
                    asyncCall.b.incrementAndGet();
                    executableCalls.add(asyncCall);
                    ((ArrayDeque) this.runningCalls).add(asyncCall);
                }
            }
            synchronized (this) {
                ((ArrayDeque) this.runningCalls).size();
                ((ArrayDeque) this.dao).size();
            }
        }
        int size = executableCalls.size();
        for (int i = 0; i < size; i++) {
            U3.f_2 asyncCall = (U3.f_2) executableCalls.get(i);
            ThreadPoolExecutor threadPoolExecutor;
            synchronized (this) {
                if (((ThreadPoolExecutor) this.database) == null) {
                    // The executor is built lazily with no core threads, no thread limit and a 60
                    // s idle timeout. Its SynchronousQueue hands each call straight to a thread.
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    SynchronousQueue<Runnable> synchronousQueue = new SynchronousQueue<>();
                    String name = R3.b_2.g_2 + " Dispatcher";
                    C3.g.e(name, "name");
                    R3.a_2 threadFactory = new R3.a_2(name, false);
                    this.database = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, timeUnit, synchronousQueue, threadFactory);
                }
                threadPoolExecutor = (ThreadPoolExecutor) this.database;
                C3.g.b(threadPoolExecutor);
            }
            asyncCall.getClass();
            U3.i_2 call = asyncCall.c;
            AppCoordinator dispatcher = call.a.a;
            byte[] emptyBytes2 = R3.b_2.a;
            // The call is only finished here when it could not be handed to the executor
            boolean success = false;
            try {
                threadPoolExecutor.execute(asyncCall);
                success = true;
            } catch (RejectedExecutionException e) {
                // A rejected call is failed with an InterruptedIOException that carries the
                // rejection as its cause, and its callback is told.
                InterruptedIOException interruptedIOException = new InterruptedIOException("executor rejected");
                interruptedIOException.initCause(e);
                call.j(interruptedIOException);
                asyncCall.a.j(call, interruptedIOException);
            } finally {
                if (!success) {
                    call.a.a.finishAsyncCall(asyncCall);
                }
            }
        }
    }
    */

    /**
     * The update runs in a transaction, and setTransactionSuccessful() is reached only when
     * handle() returns.
     */
    public void updateRule(RuleEntity ruleEntity) {
        // The database field must hold an AppDatabase_Impl and updateAdapter an
        // EntityDeleteUpdateAdapter. Only the AppDatabase_Impl constructor guarantees both.
        AppDatabase_Impl appDatabase_Impl = (AppDatabase_Impl) this.database;
        appDatabase_Impl.assertNotSuspendingTransaction();
        // The transaction begins after the guard and before handle(), so the update and its
        // success mark happen inside one transaction on this thread.
        appDatabase_Impl.beginTransaction();
        try {
            ((EntityDeleteUpdateAdapter) this.updateAdapter).handle(ruleEntity);
            // If handle() throws, this line is skipped and the endTransaction below rolls the
            // update back. The exception still reaches the caller.
            appDatabase_Impl.setTransactionSuccessful();
        } finally {
            // endTransaction runs on both paths, so the transaction is never left open on this
            // thread.
            appDatabase_Impl.endTransaction();
        }
    }

    /**
     * All fields stay null.
     */
    public InterceptionRuleDao() {
    }
}
