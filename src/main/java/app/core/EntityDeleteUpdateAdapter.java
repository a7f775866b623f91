package app.core;

import com.lorvolia.app.model.CustomQuote;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.RuleEntity;

import g0.k_2;

import l0.j_2;

// DeletionOrUpdateAdapter 为SQL删除或更新语句
public final class EntityDeleteUpdateAdapter extends g0.d_2 {
    /**
     * Selects the statement: 0 deletes a quote, 1 updates a quote, 2 updates a daily plan, 3
     * deletes a rule, any other value updates a rule.
     */
    public final int type;

    public EntityDeleteUpdateAdapter(k_2 database, int type) {
        super(database);
        this.type = type;
    }

    @Override
    public final String k() {
        switch (this.type) {
            case 0:
                return "DELETE FROM `custom_quotes` WHERE `id` = ?";
            case 1:
                // Updates rewrite every column including id. The WHERE id is the last placeholder,
                // so it is bound after all SET values.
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
    public final void o(j_2 statement, Object entity) {
        switch (this.type) {
            // Deletes bind only the id; the other fields of the entity are ignored.
            case 0:
                statement.p(((CustomQuote) entity).id, 1);
                return;
            case 1:
                CustomQuote customQuote = (CustomQuote) entity;
                statement.p(customQuote.id, 1);
                if (customQuote.text == null) {
                    statement.j(2);
                } else {
                    statement.g(2, customQuote.text);
                }
                // The same id goes to both the SET and the WHERE placeholder, so the row keeps its
                // id.
                statement.p(customQuote.id, 3);
                return;
            case 2:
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
                statement.p(plan.isCompleted ? 1 : 0, 6);
                statement.p(plan.isActive ? 1 : 0, 7);
                statement.p(plan.createTime, 8);
                // A null completeTime writes NULL, not 0.
                if (plan.completeTime == null) {
                    statement.j(9);
                } else {
                    statement.p(plan.completeTime, 9);
                }
                statement.p(plan.id, 10);
                return;
            case 3:
                statement.p(((RuleEntity) entity).id, 1);
                return;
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
                // The WHERE id is placeholder 7, one past the six SET columns.
                statement.p(ruleEntity.id, 7);
                return;
        }
    }
}
