/*
 * Room's RoomOpenHelper.Delegate for version 9. createAllTables builds intercept_events,
 * interception_rules, custom_quotes and daily_plan with their indexes, then writes the identity
 * hash into room_master_table. After creation or migration, onValidateSchema reads each table back
 * with TableInfo.read and compares it with the layout it expects, stopping at the first mismatch.
 * A change to any table must be made in both createAllTables and onValidateSchema, or the check
 * fails and the database does not open.
 */
package com.lorvolia.app.database;

import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 数据库版本 9 的建表、打开与结构校验
 * Creates the four tables and three indexes of schema 9 and checks an opened or migrated file
 * against them. The identity hash must stay equal to the one AppDatabase_Impl hands to
 * RoomOpenHelper.
 */
public final class AppDatabaseOpenDelegate extends RoomOpenHelper.Delegate {
    /**
     * Written into room_master_table on creation; a file whose stored hash differs is rejected by
     * RoomOpenHelper when it is opened.
     */
    public static final String IDENTITY_HASH = "58abb39b3ffaac5a92335224d7cc3399";
    public static final String LEGACY_HASH = "b2dbe8eb25e547465d0a5f29a8496b65";

    /**
     * Receives onDatabaseOpened on every open.
     */
    public final AppDatabase_Impl database;

    public AppDatabaseOpenDelegate(AppDatabase_Impl database) {
        // Room compares 9 with the file's user_version to choose between creating, migrating and
        // simply opening.
        super(9);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // The column names, types and NOT NULL flags must match the events map in onValidateSchema
        // exactly, since TableInfo equality compares them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `intercept_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `app_name` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `trigger_count` INTEGER NOT NULL, `continue_count` INTEGER NOT NULL, `cancel_count` INTEGER NOT NULL, `usage_minutes` INTEGER NOT NULL, `cur_usage_minutes` INTEGER NOT NULL, `uploaded` INTEGER NOT NULL, `open_reason_code` INTEGER NOT NULL, `open_reason_text` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_intercept_events_start_time` ON `intercept_events` (`start_time`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_intercept_events_package_name` ON `intercept_events` (`package_name`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `interception_rules` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceApp` TEXT, `sourcePkg` TEXT, `targetApp` TEXT, `targetPkg` TEXT, `createdTime` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `custom_quotes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `daily_plan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `note` TEXT, `planDay` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `completeTime` INTEGER)");
        // One composite index in this column order; the validation lists the columns in the same
        // order, and any other order fails the check.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_plan_planDay_isActive_isCompleted_priority_createTime` ON `daily_plan` (`planDay`, `isActive`, `isCompleted`, `priority`, `createTime`)");
        // The master table comes last, so the hash row is written only after all app tables exist.
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one hash row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
    }

    /**
     * Only reached by a destructive migration, which the builder does not allow.
     */
    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `intercept_events`");
        db.execSQL("DROP TABLE IF EXISTS `interception_rules`");
        db.execSQL("DROP TABLE IF EXISTS `custom_quotes`");
        db.execSQL("DROP TABLE IF EXISTS `daily_plan`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Hands the opened database to AppDatabase_Impl on every open, whether it was just
        // created, migrated or already current.
        database.onDatabaseOpened(db);
    }

    @Override
    public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step; none of these four tables is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Keys are column names; all 13 columns must be listed, because TableInfo equality
        // compares the whole map.
        HashMap<String, TableInfo.Column> events = new HashMap<>(13);
        // The 1 marks id as the first primary key column; every other column passes 0.
        events.put("id", column("id", "INTEGER", true, 1));
        events.put("package_name", column("package_name", "TEXT", false, 0));
        events.put("app_name", column("app_name", "TEXT", false, 0));
        events.put("start_time", column("start_time", "INTEGER", true, 0));
        events.put("end_time", column("end_time", "INTEGER", true, 0));
        events.put("trigger_count", column("trigger_count", "INTEGER", true, 0));
        events.put("continue_count", column("continue_count", "INTEGER", true, 0));
        events.put("cancel_count", column("cancel_count", "INTEGER", true, 0));
        events.put("usage_minutes", column("usage_minutes", "INTEGER", true, 0));
        events.put("cur_usage_minutes", column("cur_usage_minutes", "INTEGER", true, 0));
        events.put("uploaded", column("uploaded", "INTEGER", true, 0));
        events.put("open_reason_code", column("open_reason_code", "INTEGER", true, 0));
        events.put("open_reason_text", column("open_reason_text", "TEXT", false, 0));
        HashSet<TableInfo.Index> eventIndices = new HashSet<>(2);
        eventIndices.add(index("index_intercept_events_start_time", "start_time"));
        eventIndices.add(index("index_intercept_events_package_name", "package_name"));
        // The entity name appears only in the message of a failed check.
        RoomOpenHelper.ValidationResult result = check(db, "InterceptEvent", new TableInfo("intercept_events", events, new HashSet<TableInfo.ForeignKey>(0), eventIndices));
        // Tables are checked in order and the first failing result is returned, so a mismatch in
        // intercept_events is the one reported even when later tables also differ.
        if (!result.isValid) {
            return result;
        }

        HashMap<String, TableInfo.Column> rules = new HashMap<>(6);
        rules.put("id", column("id", "INTEGER", true, 1));
        rules.put("sourceApp", column("sourceApp", "TEXT", false, 0));
        rules.put("sourcePkg", column("sourcePkg", "TEXT", false, 0));
        rules.put("targetApp", column("targetApp", "TEXT", false, 0));
        rules.put("targetPkg", column("targetPkg", "TEXT", false, 0));
        rules.put("createdTime", column("createdTime", "INTEGER", true, 0));
        result = check(db, "RuleEntity", new TableInfo("interception_rules", rules, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)));
        if (!result.isValid) {
            return result;
        }

        HashMap<String, TableInfo.Column> quotes = new HashMap<>(2);
        quotes.put("id", column("id", "INTEGER", true, 1));
        quotes.put("text", column("text", "TEXT", false, 0));
        result = check(db, "CustomQuote", new TableInfo("custom_quotes", quotes, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)));
        if (!result.isValid) {
            return result;
        }

        HashMap<String, TableInfo.Column> plans = new HashMap<>(9);
        plans.put("id", column("id", "INTEGER", true, 1));
        plans.put("title", column("title", "TEXT", false, 0));
        plans.put("note", column("note", "TEXT", false, 0));
        plans.put("planDay", column("planDay", "INTEGER", true, 0));
        plans.put("priority", column("priority", "INTEGER", true, 0));
        plans.put("isCompleted", column("isCompleted", "INTEGER", true, 0));
        plans.put("isActive", column("isActive", "INTEGER", true, 0));
        plans.put("createTime", column("createTime", "INTEGER", true, 0));
        // completeTime is the only nullable INTEGER in this table, matching the DDL, which leaves
        // NOT NULL off it.
        plans.put("completeTime", column("completeTime", "INTEGER", false, 0));
        HashSet<TableInfo.Index> planIndices = new HashSet<>(1);
        planIndices.add(index("index_daily_plan_planDay_isActive_isCompleted_priority_createTime", "planDay", "isActive", "isCompleted", "priority", "createTime"));
        return check(db, "DailyPlan", new TableInfo("daily_plan", plans, new HashSet<TableInfo.ForeignKey>(0), planIndices));
    }

    private static TableInfo.Column column(String name, String type, boolean notNull, int primaryKeyPosition) {
        // No default value is expected, and CREATED_FROM_ENTITY marks the column as coming from
        // the entity's definition.
        return new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY);
    }

    private static TableInfo.Index index(String name, String... columns) {
        // Every index column is expected in ascending order, matching the DDL, which gives no
        // order.
        String[] orders = new String[columns.length];
        Arrays.fill(orders, "ASC");
        // false: none of the three indexes is unique.
        return new TableInfo.Index(name, false, Arrays.asList(columns), Arrays.asList(orders));
    }

    private static RoomOpenHelper.ValidationResult check(SupportSQLiteDatabase db, String entity, TableInfo expected) {
        TableInfo found = TableInfo.read(db, expected.name);
        // If the table is missing, the layout read back has no columns, fails the comparison, and
        // both layouts are printed.
        if (!expected.equals(found)) {
            // The message starts with the table name and model class, then prints both layouts, so
            // a failed open shows which table differs.
            return new RoomOpenHelper.ValidationResult(false, expected.name + "(com.lorvolia.app.model." + entity + ").\n Expected:\n" + expected + "\n Found:\n" + found);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
