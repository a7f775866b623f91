/*
 * Provides one process-wide Room database stored under "lightchange-db" and exposes its four DAO
 * accessors, which the concrete subclass implements. The database is built lazily on the first
 * getInstance call, with eight DatabaseMigration steps that chain schema versions 1 through 9. A
 * shared single-thread executor lets callers run database work off their own thread, one task at a
 * time in submission order.
 */
package com.lorvolia.app.database;

import app.core.InterceptionRuleDao;
import app.core.CustomQuoteDao;
import app.core.DailyPlanDao;
import app.core.InterceptEventDao;

import migration.DatabaseMigration;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库基类
 */
public abstract class AppDatabase extends RoomDatabase {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * database and never a partly constructed one.
     */
    public static volatile AppDatabase instance;
    /**
     * Has exactly one worker thread, so submitted tasks never overlap and run in the order they
     * were queued.
     */
    public static final ExecutorService dbExecutor =
            Executors.newSingleThreadExecutor();

    // 各版本之间的数据库迁移（第三个参数选择具体的迁移实现）
    public static final DatabaseMigration MIGRATION_1_2 = new DatabaseMigration(1, 2, 0);
    public static final DatabaseMigration MIGRATION_2_3 = new DatabaseMigration(2, 3, 1);
    public static final DatabaseMigration MIGRATION_3_4 = new DatabaseMigration(3, 4, 2);
    public static final DatabaseMigration MIGRATION_4_5 = new DatabaseMigration(4, 5, 3);
    public static final DatabaseMigration MIGRATION_5_6 = new DatabaseMigration(5, 6, 4);
    public static final DatabaseMigration MIGRATION_6_7 = new DatabaseMigration(6, 7, 5);
    public static final DatabaseMigration MIGRATION_7_8 = new DatabaseMigration(7, 8, 6);
    public static final DatabaseMigration MIGRATION_8_9 = new DatabaseMigration(8, 9, 7);

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing first callers from building two databases.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Only the application context goes into the builder, so the singleton never
                    // holds on to the caller's Activity or Service.
                    Context applicationContext = context.getApplicationContext();
                    // This name must stay equal to the one opened in AppDatabase_Impl.createOpenHelper.
                    if (kotlin.text.StringsKt.isBlank("lightchange-db")) {
                        throw new IllegalArgumentException("Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder");
                    }
                    RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(applicationContext, AppDatabase.class, "lightchange-db");
                    // Registering every consecutive step lets a file found at any version from 1
                    // to 8 be upgraded stepwise to 9; for example, a version-6 file runs 6_7, then
                    // 7_8, then 8_9.
                    builder.addMigrations(
                            MIGRATION_1_2,
                            MIGRATION_2_3,
                            MIGRATION_3_4,
                            MIGRATION_4_5,
                            MIGRATION_5_6,
                            MIGRATION_6_7,
                            MIGRATION_7_8,
                            MIGRATION_8_9
                    );
                    // The volatile field is written only after build() returns, which is what
                    // makes the unlocked read on the fast path see a complete object.
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    // 获取拦截事件DAO
    public abstract InterceptEventDao interceptEventDao();

    public abstract InterceptionRuleDao interceptionRuleDao();

    public abstract DailyPlanDao dailyPlanDao();

    public abstract CustomQuoteDao customQuoteDao();
}
