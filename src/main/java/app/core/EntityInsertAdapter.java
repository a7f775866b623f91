/*
 * Gives Room the INSERT statement and the argument binding for four tables: custom quotes, daily
 * plans, intercept events and interception rules. Each query writes the id through nullif(?, 0).
 * An entity whose id is 0 therefore inserts NULL into the id column and SQLite assigns the key,
 * while a nonzero id is inserted as given. OR ABORT makes a constraint conflict, such as an id
 * that already exists, fail the statement instead of replacing the row. CustomQuoteDao builds a
 * type 0 instance for quote inserts.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;

import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.InterceptEvent;
import com.lorvolia.app.model.RuleEntity;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

// InsertionAdapter为自定义的SQL插入语句
public final class EntityInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Selects the table for both createQuery and bind: 0 custom quotes, 1 daily plan, 2 intercept events, any
     * other value interception rules.
     */
    public final int type;

    public EntityInsertAdapter(RoomDatabase database, int type) {
        super(database);
        this.type = type;
    }

    @Override
    public final String createQuery() {
        switch (this.type) {
            case 0:
                // For a quote with id 0 and text "hi" the row goes in as (NULL, 'hi'), so SQLite
                // picks the key. With id 5 it goes in as (5, 'hi').
                return "INSERT OR ABORT INTO `custom_quotes` (`id`,`text`) VALUES (nullif(?, 0),?)";
            case 1:
                // Nine placeholders, so the type 1 binding must fill positions 1 to 9 in this
                // column order.
                return "INSERT OR ABORT INTO `daily_plan` (`id`,`title`,`note`,`planDay`,`priority`,`isCompleted`,`isActive`,`createTime`,`completeTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 2:
                // Thirteen columns, so the type 2 binding must fill positions 1 to 13. Column
                // names here are snake_case, unlike the other tables.
                return "INSERT OR ABORT INTO `intercept_events` (`id`,`package_name`,`app_name`,`start_time`,`end_time`,`trigger_count`,`continue_count`,`cancel_count`,`usage_minutes`,`cur_usage_minutes`,`uploaded`,`open_reason_code`,`open_reason_text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                return "INSERT OR ABORT INTO `interception_rules` (`id`,`sourceApp`,`sourcePkg`,`targetApp`,`targetPkg`,`createdTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
        }
    }

    /**
     * Bind positions must follow the column order of the matching statement in createQuery,
     * starting with id at 1.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (this.type) {
            case 0:
                CustomQuote quote = (CustomQuote) entity;
                // Binding 0 here is what lets nullif in the query hand key assignment to SQLite.
                statement.bindLong(1, quote.id);
                // A null string is bound as SQL NULL through bindNull rather than passed to bindString.
                if (quote.text == null) {
                    statement.bindNull(2);
                    return;
                } else {
                    statement.bindString(2, quote.text);
                    return;
                }
            case 1:
                DailyPlan plan = (DailyPlan) entity;
                statement.bindLong(1, plan.id);
                if (plan.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, plan.title);
                }
                if (plan.note == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, plan.note);
                }
                // planDay, priority and createTime are bound as numbers without a null check.
                statement.bindLong(4, plan.planDay);
                statement.bindLong(5, plan.priority);
                // Booleans become 1 for true and 0 for false.
                statement.bindLong(6, plan.isCompleted ? 1 : 0);
                statement.bindLong(7, plan.isActive ? 1 : 0);
                statement.bindLong(8, plan.createTime);
                // Unlike the other numeric fields, completeTime may be null, and then it is stored
                // as SQL NULL.
                if (plan.completeTime == null) {
                    statement.bindNull(9);
                    return;
                } else {
                    statement.bindLong(9, plan.completeTime);
                    return;
                }
            case 2:
                InterceptEvent interceptEvent = (InterceptEvent) entity;
                statement.bindLong(1, interceptEvent.id);
                if (interceptEvent.packageName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, interceptEvent.packageName);
                }
                if (interceptEvent.appName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, interceptEvent.appName);
                }
                // Times and counters go in as longs in the query's column order, from start_time
                // at 4 to cur_usage_minutes at 10. uploaded becomes 1 or 0 at position 11.
                statement.bindLong(4, interceptEvent.startTime);
                statement.bindLong(5, interceptEvent.endTime);
                statement.bindLong(6, interceptEvent.triggerCount);
                statement.bindLong(7, interceptEvent.continueCount);
                statement.bindLong(8, interceptEvent.cancelCount);
                statement.bindLong(9, interceptEvent.usageMinutes);
                statement.bindLong(10, interceptEvent.curUsageMinutes);
                statement.bindLong(11, interceptEvent.uploaded ? 1 : 0);
                statement.bindLong(12, interceptEvent.openReasonCode);
                if (interceptEvent.openReasonText == null) {
                    statement.bindNull(13);
                    return;
                } else {
                    statement.bindString(13, interceptEvent.openReasonText);
                    return;
                }
            // Any type other than 0, 1 or 2 lands here and treats the entity as a RuleEntity.
            default:
                RuleEntity ruleEntity = (RuleEntity) entity;
                statement.bindLong(1, ruleEntity.id);
                if (ruleEntity.sourceApp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, ruleEntity.sourceApp);
                }
                if (ruleEntity.sourcePkg == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, ruleEntity.sourcePkg);
                }
                if (ruleEntity.targetApp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, ruleEntity.targetApp);
                }
                if (ruleEntity.targetPkg == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, ruleEntity.targetPkg);
                }
                // createdTime fills the sixth and last placeholder, so nothing more is bound for
                // rules.
                statement.bindLong(6, ruleEntity.createdTime);
        }
    }
}
