/*
 * Long-press handler for list rows that asks for confirmation before deleting. Mode 0 treats the
 * row as a plan shown in a PlanHolder; every other mode treats it as a reminder in a
 * TextPairViewHolder. The confirm button gets a ConfirmDialogListener in mode 0 for plans or mode
 * 4 for reminders, which lands in its default branch; a null cancel listener just dismisses the
 * dialog. GuardAppUtils.showStyledDialog shows the dialog built here.
 */
package app.image;

import android.view.View;

import com.lorvolia.app.TextPairViewHolder;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.Reminder;
import com.lorvolia.app.util.GuardAppUtils;

import androidx.recyclerview.widget.RecyclerView;

public final class LongPressListener implements View.OnLongClickListener {
    public final RecyclerView.ViewHolder holder;
    public final RecyclerView.Adapter owner;
    public final Object item;
    public final int mode;

    public LongPressListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, Object item,int mode) {
        this.owner = adapter;
        this.holder = holder;
        this.item = item;
        this.mode = mode;
    }

    @Override
    public boolean onLongClick(View view) {
        // Both branches return true, marking the long press as consumed.
        switch (mode) {
            case 0:
                EntryListAdapter adapter = (EntryListAdapter) this.owner;

                // The holder must be a PlanHolder here, or the cast throws.
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(((PlanHolder)this.holder).itemView.getContext())
                        .setTitle("温馨提示")
                        .setMessage("是否确认删除这条计划？")
                        .setPositiveButton("删除", new ConfirmDialogListener(adapter, (DailyPlan)item, 0))
                        .setNegativeButton("取消", null)
                        .create();
                GuardAppUtils.showStyledDialog(dialog, ((PlanHolder)this.holder).itemView.getContext());
                return true;
            default:
                EntryListAdapter adapter2 = (EntryListAdapter) this.owner;

                // Reminder rows must use TextPairViewHolder for this cast.
                android.app.AlertDialog dialog2 = new android.app.AlertDialog.Builder(((TextPairViewHolder)this.holder).itemView.getContext())
                        .setTitle("温馨提示")
                        .setMessage("是否确认删除这个日程？")
                        .setPositiveButton("删除", new ConfirmDialogListener(adapter2, (Reminder)item, 4))
                        .setNegativeButton("取消", null)
                        .create();
                GuardAppUtils.showStyledDialog(dialog2, ((TextPairViewHolder)this.holder).itemView.getContext());
                return true;
        }
    }
}
