/*
 * Handles CustomQuoteActivity work by action code. Action 0 reads one page of custom quotes,
 * highest id first, and posts the list to the UI thread through DispatchTask. Actions 1 and 2 show
 * the limit and duplicate toasts, and any other code marks that no more pages exist. Paging
 * depends on the activity's pageIndex, which this class reads but never changes.
 */
package com.lorvolia.app;

import android.database.Cursor;
import android.widget.Toast;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;

import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.CustomQuote;

import java.util.ArrayList;

import app.core.CustomQuoteDao;
import app.shim.DispatchTask;

/**
 * CustomQuoteActivity 的任务，按 action 区分：
 * 0 在后台按页（每页 10 条）读取语录并回到主线程，1 / 2 为提示，其它清除 hasMore。
 */
public final class CustomQuoteTask implements Runnable {

    public final int action;
    public final CustomQuoteActivity activity;

    public CustomQuoteTask(CustomQuoteActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        CustomQuoteActivity activity = this.activity;
        switch (action) {
            case 0: {
                CustomQuoteDao quoteDao = activity.database.customQuoteDao();
                // Pages are ten rows long: pageIndex 0 reads from offset 0, and pageIndex 2 skips
                // 20 rows and reads the 21st to 30th rows in descending id order.
                int offset = activity.pageIndex * 10;
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM custom_quotes ORDER BY id DESC LIMIT ? OFFSET ?", 2);
                query.bindLong(1, 10);
                query.bindLong(2, offset);
                RoomDatabase database = (AppDatabase_Impl) quoteDao.database;
                database.assertNotSuspendingTransaction();
                // This is the blocking read named in the class comment as the background step, so
                // action 0 belongs off the main thread.
                Cursor cursor = database.query(query);
                ArrayList<CustomQuote> items;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                    // The list is sized to the row count; a page past the end gives an empty list,
                    // which is still posted.
                    items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        CustomQuote quote = new CustomQuote();
                        quote.id = cursor.getInt(idIndex);
                        // A null text column stays null rather than becoming an empty string.
                        if (cursor.isNull(textIndex)) {
                            quote.text = null;
                        } else {
                            quote.text = cursor.getString(textIndex);
                        }
                        items.add(quote);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                activity.runOnUiThread(new DispatchTask(activity, items,
                        10));
                return;
            }
            case 1: {
                Toast.makeText(activity, "已达到上限，最多可添加 50 条语录",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                Toast.makeText(activity, "这句语录已经添加过啦~", Toast.LENGTH_SHORT).show();
                return;
            }
            default:{
                // Only this flag changes; pageIndex and any loaded items are left as they are.
                activity.hasMore = false;
                return;
            }
        }
    }
}
