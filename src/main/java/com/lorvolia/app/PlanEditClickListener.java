/*
 * Routes AddPlanActivity's clicks by action code: back, save, date, priority and delete, with any
 * code above 3 opening the delete confirmation. Save reads and checks the inputs, sets the
 * activity's saving flag and hands a PostedTask to the activity's executor; AddPlanTask action 0
 * is what clears that flag. Date and priority choices are handed to PlanDateSetListener and
 * ConfirmDialogListener, which both receive the activity.
 */
package com.lorvolia.app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;


import com.lorvolia.app.util.GuardAppUtils;

import java.time.LocalDate;

import app.crop.DialogClickListener;
import app.image.ConfirmDialogListener;

/**
 * AddPlanActivity 中的点击入口，按 action 区分：
 * 返回 / 保存 / 选择日期 / 选择优先级 / 删除。
 *
 * <p>保存时先在主线程校验输入，通过后交给 activity 的 executor 在后台执行。
 */
public final class PlanEditClickListener implements View.OnClickListener{

    public final int action;
    public final AddPlanActivity activity;

    public PlanEditClickListener(AddPlanActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch(action) {
            case 0: {
                activity.finish();
                return;
            }
            case 1: {
                AddPlanActivity activity = this.activity;
                // Either guard drops the click: a rapid repeat, or a save still running, because
                // saving stays true until it is cleared elsewhere.
                if (!GuardAppUtils.isRapidClick() && !activity.saving) {
                    // Lengths are checked after trim, so surrounding spaces neither count toward
                    // the limits nor let a blank title pass.
                    String title = activity.titleInput.getText().toString().trim();
                    String note = activity.noteInput.getText().toString().trim();
                    if (title.isEmpty()) {
                        Toast.makeText(activity, "请输入计划标题", Toast.LENGTH_SHORT).show();
                    } else if (title.length() > 20) {
                        Toast.makeText(activity, "计划标题最多20个字", Toast.LENGTH_SHORT).show();
                    } else if (note.length() > 50) {
                        Toast.makeText(activity, "计划描述最多50个字", Toast.LENGTH_SHORT).show();
                    } else if (activity.planDay <= 0) {
                        Toast.makeText(activity, "请选择计划日期", Toast.LENGTH_SHORT).show();
                    } else {
                        // Set before execute so that a second tap while the save runs is rejected
                        // by the guard above.
                        activity.saving = true;
                        activity.executor.execute(new PostedTask(activity, title, note, 1));
                    }
                }
                return;
            }
            case 2: {
                AddPlanActivity activity = this.activity;
                // planDay 以 yyyyMMdd 形式的整数保存
                int day = activity.planDay;
                // Requires a valid planDay: day / 10000 gives the year, day % 10000 / 100 the
                // month and day % 100 the day, and LocalDate.of throws if the month or day is out
                // of range.
                LocalDate date = LocalDate.of(day / 10000, day % 10000 / 100, day % 100);
                new DatePickerDialog(activity, new PlanDateSetListener(activity), date.getYear(),
                        date.getMonthValue() - 1, date.getDayOfMonth()).show();
                return;
            }
            case 3: {
                AddPlanActivity activity = this.activity;
                // Item position i shows priorities[i], and the same array is handed to
                // ConfirmDialogListener.
                int[] priorities = {0, 1, 2, 3};
                CharSequence[] items = new CharSequence[4];
                for (int index = 0; index < 4; index++) {
                    int priority = priorities[index];
                    SpannableString label = new SpannableString("●  ".concat(GuardAppUtils.priorityLabel(priority)));
                    // 只给前面的圆点着色
                    label.setSpan(new ForegroundColorSpan(GuardAppUtils.priorityColor(priority)), 0, 1, 33);
                    items[index] = label;
                }
                GuardAppUtils.showStyledDialog(new AlertDialog.Builder(activity).setTitle("选择优先级")
                        .setItems(items, new ConfirmDialogListener(activity, priorities, 1)).create(), activity);
                return;
            }
            default:{
                AddPlanActivity activity = this.activity;
                GuardAppUtils.showStyledDialog(new AlertDialog.Builder(activity).setTitle("温馨提示")
                        .setMessage("是否确认删除这条计划？")
                        .setPositiveButton("删除", new DialogClickListener(1, activity)).setNegativeButton("取消", null)
                        .create(), activity);
                return;
            }
        }
    }
}
