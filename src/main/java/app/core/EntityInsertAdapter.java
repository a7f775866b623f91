package app.core;

import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.InterceptEvent;
import com.lorvolia.app.model.RuleEntity;

import g0.k_2;

import l0.j_2;

// InsertionAdapter为自定义的SQL插入语句
public final class EntityInsertAdapter extends g0.d_2 {
    /**
     * Selects the table for both k and o: 0 custom quotes, 1 daily plan, 2 intercept events, any
     * other value interception rules.
     */
    public final int type;

    public EntityInsertAdapter(k_2 database, int type) {
        super(database);
        this.type = type;
    }

    /**
     * nullif(?, 0) turns an id bound as 0 into NULL, so a new entity with id 0 gets an id from the
     * database. OR ABORT makes a constraint conflict fail the statement.
     */
    @Override
    public final String k() {
        switch (this.type) {
            case 0:
                return "INSERT OR ABORT INTO `custom_quotes` (`id`,`text`) VALUES (nullif(?, 0),?)";
            case 1:
                return "INSERT OR ABORT INTO `daily_plan` (`id`,`title`,`note`,`planDay`,`priority`,`isCompleted`,`isActive`,`createTime`,`completeTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 2:
                return "INSERT OR ABORT INTO `intercept_events` (`id`,`package_name`,`app_name`,`start_time`,`end_time`,`trigger_count`,`continue_count`,`cancel_count`,`usage_minutes`,`cur_usage_minutes`,`uploaded`,`open_reason_code`,`open_reason_text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                return "INSERT OR ABORT INTO `interception_rules` (`id`,`sourceApp`,`sourcePkg`,`targetApp`,`targetPkg`,`createdTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
        }
    }

    /**
     * Bind positions must follow the column order of the matching statement in k, starting with id
     * at 1. p takes the value first and the index second, unlike g and j, which take the index
     * first.
     */
    @Override
    public final void o(j_2 statement, Object entity) {
        switch (this.type) {
            case 0:
                CustomQuote quote = (CustomQuote) entity;
                statement.p(quote.id, 1);
                // A null string is bound as SQL NULL through j rather than passed to g.
                if (quote.text == null) {
                    statement.j(2);
                    return;
                } else {
                    statement.g(2, quote.text);
                    return;
                }
            case 1:
                DailyPlan plan = (DailyPlan) entity;
                statement.p(plan.id, 1);
                if (plan.title == null) {
                    statement.j(2);
                } else {
                    statement.g(2, plan.title);
                }
                if (plan.note == null) {
                    statement.j(3);
                } else {
                    statement.g(3, plan.note);
                }
                statement.p(plan.planDay, 4);
                statement.p(plan.priority, 5);
                // Booleans are stored as 1 or 0.
                statement.p(plan.isCompleted ? 1 : 0, 6);
                statement.p(plan.isActive ? 1 : 0, 7);
                statement.p(plan.createTime, 8);
                // A null completeTime is stored as NULL, not 0.
                if (plan.completeTime == null) {
                    statement.j(9);
                    return;
                } else {
                    statement.p(plan.completeTime, 9);
                    return;
                }
            case 2:
                InterceptEvent interceptEvent = (InterceptEvent) entity;
                statement.p(interceptEvent.id, 1);
                if (interceptEvent.packageName == null) {
                    statement.j(2);
                } else {
                    statement.g(2, interceptEvent.packageName);
                }
                if (interceptEvent.appName == null) {
                    statement.j(3);
                } else {
                    statement.g(3, interceptEvent.appName);
                }
                statement.p(interceptEvent.startTime, 4);
                statement.p(interceptEvent.endTime, 5);
                statement.p(interceptEvent.triggerCount, 6);
                statement.p(interceptEvent.continueCount, 7);
                statement.p(interceptEvent.cancelCount, 8);
                statement.p(interceptEvent.usageMinutes, 9);
                statement.p(interceptEvent.curUsageMinutes, 10);
                statement.p(interceptEvent.uploaded ? 1 : 0, 11);
                statement.p(interceptEvent.openReasonCode, 12);
                if (interceptEvent.openReasonText == null) {
                    statement.j(13);
                    return;
                } else {
                    statement.g(13, interceptEvent.openReasonText);
                    return;
                }
            // Every type above 2 casts the entity to RuleEntity, so the type must match the entity
            // class or the cast throws.
            default:
                RuleEntity ruleEntity = (RuleEntity) entity;
                statement.p(ruleEntity.id, 1);
                if (ruleEntity.sourceApp == null) {
                    statement.j(2);
                } else {
                    statement.g(2, ruleEntity.sourceApp);
                }
                if (ruleEntity.sourcePkg == null) {
                    statement.j(3);
                } else {
                    statement.g(3, ruleEntity.sourcePkg);
                }
                if (ruleEntity.targetApp == null) {
                    statement.j(4);
                } else {
                    statement.g(4, ruleEntity.targetApp);
                }
                if (ruleEntity.targetPkg == null) {
                    statement.j(5);
                } else {
                    statement.g(5, ruleEntity.targetPkg);
                }
                statement.p(ruleEntity.createdTime, 6);
        }
    }
}
