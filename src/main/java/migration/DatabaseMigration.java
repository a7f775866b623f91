/*
 * Brings an older database up one version per Migration instance: the constructor passes the
 * version pair to Room's Migration and stores a step number, and migrate runs the SQL that step
 * selects against the open database. The steps add columns to intercept_events, create the rules,
 * quotes and daily plan tables, and index intercept_events. Room chains the registered migrations
 * to cover a jump of several versions, so each instance only has to know its own step.
 */
package migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 数据库版本迁移：第三个参数选择具体的迁移步骤（起始版本减一）
 * Step 0 is 1→2 and step 7 is 8→9. The ADD COLUMN statements have no existence guard, so a step
 * must run once per file.
 */
public class DatabaseMigration extends Migration {
    /**
     * This is chosen apart from the version pair, and migrate never reads startVersion or
     * endVersion, so the step must match the pair it was built with.
     */
    public final int stepId;

    public DatabaseMigration(int startVersion, int endVersion, int stepId) {
        super(startVersion, endVersion);
        this.stepId = stepId;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        switch (this.stepId) {
            case 0:
                // NOT NULL with DEFAULT 0 lets SQLite add the column to a table that already has
                // rows, and those rows read 0, so an old event shows no continues or cancels.
                db.execSQL("ALTER TABLE intercept_events ADD COLUMN continue_count INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE intercept_events ADD COLUMN cancel_count   INTEGER NOT NULL DEFAULT 0");
                break;
            case 1:
                db.execSQL("ALTER TABLE intercept_events ADD COLUMN usage_minutes INTEGER NOT NULL DEFAULT 0");
                break;
            case 2:
                db.execSQL("ALTER TABLE intercept_events ADD COLUMN cur_usage_minutes INTEGER NOT NULL DEFAULT 0");
                break;
            case 3:
                db.execSQL("ALTER TABLE intercept_events ADD COLUMN open_reason_code INTEGER NOT NULL DEFAULT 0");
                // The text column is nullable, so it needs no default.
                db.execSQL("ALTER TABLE intercept_events ADD COLUMN open_reason_text TEXT");
                break;
            case 4:
                // IF NOT EXISTS makes the table and index steps no-ops when the object is already
                // there, unlike the ADD COLUMN steps.
                db.execSQL("CREATE TABLE IF NOT EXISTS interception_rules (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,sourceApp TEXT,sourcePkg TEXT,targetApp TEXT,targetPkg TEXT,createdTime INTEGER NOT NULL)");
                break;
            case 5:
                db.execSQL("CREATE TABLE IF NOT EXISTS custom_quotes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,text TEXT)");
                break;
            case 6:
                db.execSQL("CREATE INDEX IF NOT EXISTS index_intercept_events_start_time ON intercept_events(start_time)");
                db.execSQL("CREATE INDEX IF NOT EXISTS index_intercept_events_package_name ON intercept_events(package_name)");
                break;
            // Every step number not matched above lands here, step 7 included. The index starts
            // with planDay, so SQLite can use it for queries that filter by planDay alone.
            default:
                db.execSQL("CREATE TABLE IF NOT EXISTS `daily_plan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `note` TEXT, `planDay` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `isCompleted` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `completeTime` INTEGER)");
                db.execSQL("CREATE INDEX IF NOT EXISTS index_daily_plan_planDay_isActive_isCompleted_priority_createTime ON daily_plan(planDay, isActive, isCompleted, priority, createTime)");
                break;
        }
    }
}
