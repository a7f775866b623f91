/*
 * Holds fixed SQL for changes that need no entity object: clearing all quotes, deleting a plan or
 * setting its completion, updating an intercept event's counters and usage, and pruning old
 * events. The constructor's type selects the statement.
 */
package app.core;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ModifyStatement extends SharedSQLiteStatement {
    public final int type;

    public ModifyStatement(RoomDatabase database, int type) {
        super(database);
        this.type = type;
    }

    @Override
    public final String createQuery() {
        switch (this.type) {
            case 0:
                return "DELETE FROM custom_quotes";
            case 1:
                return "DELETE FROM daily_plan WHERE id = ?";
            case 2:
                return "UPDATE daily_plan SET isCompleted = 1, completeTime = ? WHERE id = ?";
            case 3:
                return "UPDATE daily_plan SET isCompleted = 0, completeTime = 0 WHERE id = ?";
            case 4:
                // The three counters add the bound deltas to their stored values. Usage, end time
                // and reason are overwritten.
                return "UPDATE intercept_events SET trigger_count  = trigger_count  + ?, continue_count = continue_count + ?, cancel_count   = cancel_count   + ?, usage_minutes  = ?, end_time       = ?, open_reason_code = ?, open_reason_text = ? WHERE id = ?";
            case 5:
                return "UPDATE intercept_events SET cur_usage_minutes = ?,usage_minutes = ? WHERE id = ?";
            default:
                return "DELETE FROM intercept_events WHERE end_time < ?";
        }
    }
}
