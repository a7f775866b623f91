package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/*
import androidx.fragment.app.H;
import androidx.fragment.app.S_2;

import b3.j_2;
import b3.o_2;
*/

import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.CustomQuote;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.HashSet;

/*
import k.A_2;
import k.s_2;
*/

import org.json.JSONException;
import org.json.JSONObject;

/*
import q.k_2;
*/

// 按 type 区分用途，各字段的含义随 type 而定
public final class CustomQuoteDao {
    /**
     * type records which constructor built this object, and so how the four Object fields are
     * cast: 0 quote database, 1 cached request, 2 shared preferences, 3 fragment animation, 7
     * action mode, 8 dependency sort. Other values, such as 4, come only through the general
     * constructor. A method used with the wrong type throws ClassCastException.
     */
    public final int type;
    public final Object database;
    public Object insertAdapter;
    public Object deleteAdapter;
    public final Object updateAdapter;

    public CustomQuoteDao(Object updateAdapter, Object database, Object insertAdapter, Object deleteAdapter, int type) {
        this.type = type;
        this.updateAdapter = updateAdapter;
        this.database = database;
        this.insertAdapter = insertAdapter;
        this.deleteAdapter = deleteAdapter;
    }

    /**
     * store stays null when context is null. Reads then return an empty string and removals do
     * nothing.
     */
    /* Library copy (UTDID-style prefs helper), not reached by the app; kept out of the compile.
    public CustomQuoteDao(Context context, String fileName) {
        type = 2;
        store = null;
        editor = null;
        owner = fileName;
        helper = context;
        if (context != null) {
            store = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
    }
    */

    /**
     * insertAdapter inserts quotes, deleteAdapter deletes them by id, updateAdapter updates them
     * by id.
     */
    public CustomQuoteDao(AppDatabase_Impl database) {
        type = 0;
        this.database = database;
        insertAdapter = new EntityInsertAdapter(database, 0);
        deleteAdapter = new EntityDeleteUpdateAdapter(database, 0);
        updateAdapter = new EntityDeleteUpdateAdapter(database, 1);
        new ModifyStatement(database, 0);
    }

    /**
     * store maps each node to its list of outgoing edges, which visit walks.
     */
    /* Library copy (coordinatorlayout DirectedAcyclicGraph and appcompat SupportActionModeWrapper.CallbackWrapper), not reached by the app; kept out of the compile.
    public CustomQuoteDao() {
        type = 8;
        owner = new L.b_2(10);
        store = new k_2();
        editor = new ArrayList<>();
        helper = new HashSet<>();
    }

    public CustomQuoteDao(Context context, ActionMode.Callback callback) {
        type = 7;
        store = context;
        owner = callback;
        editor = new ArrayList<>();
        helper = new k_2();
    }
    */

    /**
     * On a failed request, fallback is kept in editor and served instead.
     */
    /* Library copy (Qiniu upload callbacks and fragment DefaultSpecialEffectsController), not reached by the app; kept out of the compile.
    public CustomQuoteDao(O2.b_2 cache, String key, O2.e_2 sink, T0.d_2 extra, O2.g fallback) {
        type = 1;
        helper = cache;
        owner = key;
        store = sink;
        editor = fallback;
    }

    public CustomQuoteDao(View view, ViewGroup container, androidx.fragment.app.f_2 info, S_2 operation) {
        type = 3;
        owner = view;
        store = container;
        editor = info;
        helper = operation;
    }

    @Override
    public void a(S2.b_2 apiResult, V2.b_2 requestMeta, JSONObject response) {
        switch (this.type) {
            case 4: {
                String ctx = null;
                Long expiredAt = null;
                if (response != null) {
                    try {
                        ctx = response.getString("ctx");
                        // expired_at is read only after ctx parsed. A missing key leaves its value
                        // null, which takes the failure path.
                        try {
                            expiredAt = response.getLong("expired_at");
                        } catch (JSONException e) {
                        }
                    } catch (JSONException e) {
                    }
                }
                // Success needs a positive result plus both ctx and expired_at. The expiry value
                // itself is only checked for presence.
                if (apiResult.e() && ctx != null && expiredAt != null) {
                    // The stored ctx and the state change are made under helper's c lock. helper.c
                    // runs after the lock is released.
                    synchronized (((b3.h) this.helper).c) {
                        ((b3.i_2) this.owner).f = ctx;
                        ((j_2) this.store).a(4);
                    }
                    ((b3.h) this.helper).c(Boolean.FALSE);
                } else {
                    synchronized (((b3.h) this.helper).c) {
                        ((j_2) this.store).a(2);
                    }
                }
                ((L0.a_2) this.editor).o(false, apiResult, requestMeta, response);
                return;
            }
            default: {
                ((b3.h) this.helper).b((X2.c) this.owner);
                String etag = null;
                String md5 = null;
                if (response != null) {
                    try {
                        etag = response.getString("etag");
                        try {
                            md5 = response.getString("md5");
                        } catch (JSONException e) {
                        }
                    } catch (JSONException e) {
                    }
                }
                // md5 is only checked for presence; etag is the value kept.
                if (apiResult.e() && etag != null && md5 != null) {
                    synchronized (((b3.h) this.helper).c) {
                        j_2 state = (j_2) this.store;
                        state.e = etag;
                        state.a(4);
                    }
                    ((b3.h) this.helper).c(Boolean.FALSE);
                } else {
                    synchronized (((b3.h) this.helper).c) {
                        ((j_2) this.store).a(2);
                    }
                }
                ((L0.a_2) this.editor).o(false, apiResult, requestMeta, response);
                return;
            }
        }
    }

    @Override
    public void b(S2.b_2 apiResult, String id, V2.d_2 request, JSONObject result) {
        o_2 meta = (o_2) store;
        J2.a_2 target = (J2.a_2) editor;
        Z2.e_2.q((String) owner, id, meta, apiResult, result, request, target);
    }
    */

    /**
     * 获取偏好设置
     */
    /* Library copy (UTDID-style prefs helper), not reached by the app; kept out of the compile.
    public String  getPrefString(String PrefName){
        String ret ="";
        SharedPreferences sp = (SharedPreferences) store;
        if(sp!=null) {
            ret= sp.getString(PrefName, "");
            // An empty string is returned both when there are no preferences and when Y0.b_2.b
            // accepts the stored value.
            if (Y0.b_2.b(ret)) {
                ret="";
            }
        }
        return ret;
    }
    */

    /**
     * 持久化偏好设置
     */
    /* Library copy (UTDID-style prefs helper and fragment animation cancel listener), not reached by the app; kept out of the compile.
    public void commitAndReload(){
        //通过commit()方法提交数据,强制性地将内存缓存写入磁盘
        long start=System.currentTimeMillis();
        if (editor!=null){
            ((SharedPreferences.Editor)editor).commit();//apply()方法会在稍晚写入磁盘,commit()直接写入磁盘
        }
        // Reloads the preferences after the commit. editor is kept, so later removals reuse the
        // same editor.
        if (store!=null) {
            // 重新获得偏好设置对象
            Context context = (Context) this.helper;
            if (context != null) {
                store = context.getSharedPreferences((String) this.owner, Context.MODE_PRIVATE);
            }
        }
    }

    @Override
    public void e() {
        View view = (View) this.owner;
        view.clearAnimation();
        ((ViewGroup) this.store).endViewTransition(view);
        ((androidx.fragment.app.f_2) this.editor).d();
        if (H.F(2)) {
            Log.v("FragmentManager", "Animation from operation " + ((S_2) this.helper) + " has been cancelled.");
        }
    }
    */

    /**
     * 移除偏好设置
     */
    /* Library copy (UTDID-style prefs helper), not reached by the app; kept out of the compile.
    public void removePref(String PrefName){
        // Names for which Y0.b_2.b holds, and the key "t", are never removed. Removals only stage
        // in the editor until commitAndReload.
        if (!(Y0.b_2.b(PrefName) || PrefName.equals("t"))){
            if (editor==null&&store!=null){
                editor=((SharedPreferences) store).edit();
            }
            if (editor!=null) {
                ((SharedPreferences.Editor) editor).remove(PrefName);
            }
        }
    }
    */

    /**
     * 自定义SQL返回自定义语录总数
     */
    public int count() {
        int ret=0;
        // COUNT(*) always yields one row, so 0 is returned only on an empty cursor. The finally
        // block closes the cursor and releases the statement on every path.
        RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_quotes", 0);
        AppDatabase_Impl appDatabase_Impl = (AppDatabase_Impl) this.database;
        appDatabase_Impl.assertNotSuspendingTransaction();
        Cursor _cursor = appDatabase_Impl.query(_statement);
        try{
            if (_cursor.moveToFirst()){
                ret=_cursor.getInt(0);
            }
            else return ret;
        }
        finally {
            _cursor.close();
            _statement.release();
        }
        return ret;
    }

    /**
     * 返回文本相同的自定义语录数
     * @param text 语录文本
     * @return 总数
     */
    public int countQuotesByText(String text) {
        int _result=0;
        final String _sql = "SELECT COUNT(*) FROM custom_quotes WHERE text = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, text);
        final AppDatabase_Impl appDatabase_Impl = (AppDatabase_Impl) this.database;
        appDatabase_Impl.assertNotSuspendingTransaction();
        Cursor _cursor = appDatabase_Impl.query(_statement);
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }else{
                return _result;
            }
        }
        finally {
            _cursor.close();
            _statement.release();
        }
        return _result;
    }


    /**
     * 深度优先遍历，按依赖顺序放入sorted，发现循环依赖时抛出异常
     * @param obj         当前节点
     * @param sorted      放入循环排序
     * @param checkSet    正在访问的节点，用于判断是否循环
     */
    /* Library copy (coordinatorlayout DirectedAcyclicGraph.dfs and appcompat CallbackWrapper), not reached by the app; kept out of the compile.
    public void visit(Object obj, ArrayList<Object> sorted, HashSet<Object> checkSet) {
        // A node already sorted is skipped, so a shared dependency appears once. A node still in
        // checkSet means the walk came back to it, which is a cycle.
        if (sorted.contains(obj)) {
            return;
        } else if (checkSet.contains(obj)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        } else {
            // 标记为正在访问
            checkSet.add(obj);
            // 获取该节点的边，没有则为null
            ArrayList<Object> arrayList = (ArrayList) ((k_2) this.store).getOrDefault(obj, null);
            if (arrayList != null) {
                // 遍历相邻节点
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    // Children are added first, so for edges a→b→c, visiting a yields [c, b, a].
                    visit(arrayList.get(i), sorted, checkSet);
                }
            }
            // 访问结束，移出访问集合
            checkSet.remove(obj);
            // 添加进排序集合
            sorted.add(obj);
        }
    }

    public j.e_2 findOrCreateItem(j.a_2 actionMode) {
        ArrayList arrayList = (ArrayList) this.editor;
        int size = arrayList.size();
        // Wrappers are matched by identity of the mode, so each mode keeps one wrapper across
        // callbacks.
        for (int i = 0; i < size; i++) {
            j.e_2 wrapper = (j.e_2) arrayList.get(i);
            if (wrapper != null && wrapper.b == actionMode) {
                return wrapper;
            }
        }
        j.e_2 created = new j.e_2((Context) this.store, actionMode);
        arrayList.add(created);
        return created;
    }
    */


    /**
     * 请求解析回调
     */
    /* Library copy (Qiniu zone query callback), not reached by the app; kept out of the compile.
    @Override
    public void k(Object obj) {
        O2.a_2 result = (O2.a_2) obj;

        S2.b_2 apiResult = result.a;
        V2.b_2 meta = result.c;
        O2.e_2 sink = (O2.e_2) this.store;
        O2.b_2 cache = (O2.b_2) this.helper;
        String cachedKey = (String) this.owner;

        // A successful result still fails with -1015 when the parsed entry's b() rejects it. Only
        // accepted entries are cached under the key and passed to O2.b_2.d.
        if (apiResult.e() && result.b != null) {
            O2.g cacheEntry = new O2.g(result.b);
            if (cacheEntry.b()) {
                O2.b_2.d.a(cachedKey, cacheEntry, true);
                cache.b.put(cachedKey, cacheEntry);
                sink.k(apiResult, meta, cacheEntry);
                return;
            }
            sink.k(S2.b_2.b(-1015, "origin response:" + apiResult), meta, null);
            return;
        }

        // On failure, a fallback entry, if present, is cached under the same key and reported as
        // success, with the original result kept in the text.
        O2.g fallback = (O2.g) this.editor;
        if (fallback != null) {
            cache.b.put(cachedKey, fallback);
            S2.b_2 success = S2.b_2.f();
            success.c_2 = "origin response:" + apiResult;
            sink.k(success, meta, fallback);
        } else {
            sink.k(apiResult, meta, null);
        }

    }
    */

    /**
     * 获取自定义语录数据列表
     */
    public ArrayList<CustomQuote> getAll() {
        final String _sql = "SELECT * FROM custom_quotes ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final AppDatabase_Impl appDatabase_Impl = (AppDatabase_Impl) this.database;
        appDatabase_Impl.assertNotSuspendingTransaction();
        final Cursor _cursor = appDatabase_Impl.query(_statement);
        try {
            // Column indexes are looked up once, before the loop.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            // Rows come newest id first; the list capacity is sized from the row count.
            final ArrayList<CustomQuote> _result = new ArrayList<CustomQuote>(_cursor.getCount());
            while (_cursor.moveToNext()) {  //移至光标中的下一行
                final CustomQuote _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpText;
                // NULL text stays null rather than becoming an empty string.
                if (_cursor.isNull(_cursorIndexOfText)) {
                    _tmpText = null;
                } else {
                    _tmpText = _cursor.getString(_cursorIndexOfText);
                }
                _item = new CustomQuote();
                _item.id = _tmpId;
                _item.text = _tmpText;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * 动作项被点击后回调
     */
    /* Library copy (appcompat SupportActionModeWrapper.CallbackWrapper), not reached by the app; kept out of the compile.
    public boolean dispatchItemClick(j.a_2 mode, MenuItem item) {
        return ((ActionMode.Callback) this.owner).onActionItemClicked(findOrCreateItem(mode), new s_2((Context) this.store, (G.a_2) item));
    }
    */

    /**
     * 动作项创建后的回调
     */
    /* Library copy (appcompat SupportActionModeWrapper.CallbackWrapper), not reached by the app; kept out of the compile.
    public boolean dispatchCreateActionMode(j.a_2 mode, k.l_2 menuBuilder) {
        j.e_2 wrapper = findOrCreateItem(mode);
        k_2 menus = (k_2) this.helper;
        // Menus are cached per menu builder, so repeat calls hand the callback the same Menu.
        Menu menu = (Menu) menus.getOrDefault(menuBuilder, null);
        if (menu == null) {
            menu = new A_2((Context) this.store, menuBuilder);
            menus.put(menuBuilder, menu);
        }
        // 调用以首次创建上下文操作栏。
        return ((ActionMode.Callback) this.owner).onCreateActionMode(wrapper, menu);
    }
    */
}
