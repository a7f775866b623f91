/*
 * Gives Room the SQL and the argument binding for deletes and updates by primary key on custom
 * quotes, daily plans and interception rules. The type passed to the constructor picks both the
 * statement text in createQuery and the binding in bind, so the two switches must stay in step.
 * Type 0 deletes a quote, 1 updates a quote, 2 updates a daily plan, 3 deletes a rule, and any
 * other value updates a rule. The entity given to bind must be the class that type expects, or the
 * cast throws ClassCastException. CustomQuoteDao builds types 0 and 1 for quotes.
 */
package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;

import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.RuleEntity;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

// DeletionOrUpdateAdapter 为SQL删除或更新语句
public final class EntityDeleteUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    public final int type;

    public EntityDeleteUpdateAdapter(RoomDatabase database, int type) {
        super(database);
        this.type = type;
    }

    @Override
    public final String createQuery() {
        switch (this.type) {
            case 0:
                return "DELETE FROM `custom_quotes` WHERE `id` = ?";
            case 1:
                // Every column, id included, is rewritten from the entity. The id placeholder
                // appears both first and last, so bind has to supply it twice. OR ABORT makes a
                // constraint conflict fail the statement.
                return "UPDATE OR ABORT `custom_quotes` SET `id` = ?,`text` = ? WHERE `id` = ?";
            case 2:
                return "UPDATE OR ABORT `daily_plan` SET `id` = ?,`title` = ?,`note` = ?,`planDay` = ?,`priority` = ?,`isCompleted` = ?,`isActive` = ?,`createTime` = ?,`completeTime` = ? WHERE `id` = ?";
            case 3:
                return "DELETE FROM `interception_rules` WHERE `id` = ?";
            default:
                return "UPDATE OR ABORT `interception_rules` SET `id` = ?,`sourceApp` = ?,`sourcePkg` = ?,`targetApp` = ?,`targetPkg` = ?,`createdTime` = ? WHERE `id` = ?";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        switch (this.type) {
            case 0:
                statement.bindLong(1, ((CustomQuote) entity).id);
                return;
            case 1:
                CustomQuote customQuote = (CustomQuote) entity;
                // id fills both the SET value at 1 and the WHERE key at 3. A quote with id 7
                // therefore runs SET id = 7 … WHERE id = 7 and keeps its key.
                statement.bindLong(1, customQuote.id);
                if (customQuote.text == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, customQuote.text);
                }
                statement.bindLong(3, customQuote.id);
                return;
            case 2:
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
                statement.bindLong(4, plan.planDay);
                statement.bindLong(5, plan.priority);
                // Booleans are stored as integers, true as 1 and false as 0.
                statement.bindLong(6, plan.isCompleted ? 1 : 0);
                statement.bindLong(7, plan.isActive ? 1 : 0);
                statement.bindLong(8, plan.createTime);
                // completeTime is the only numeric field checked for null; a null binds SQL NULL,
                // and every other number is bound directly.
                if (plan.completeTime == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, plan.completeTime);
                }
                // Position 10 is the WHERE key and matches the tenth placeholder in the type 2
                // query.
                statement.bindLong(10, plan.id);
                return;
            case 3:
                statement.bindLong(1, ((RuleEntity) entity).id);
                return;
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
                statement.bindLong(6, ruleEntity.createdTime);
                // Position 7 repeats the id as the WHERE key, after the six SET values.
                statement.bindLong(7, ruleEntity.id);
                return;
        }
    }
}
