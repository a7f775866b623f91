/*
 * Screen for adding or editing one daily plan. onCreate reads planDay (year·10000 + month·100 +
 * day, defaulting to today) and planId from the intent; any id other than -1 switches to edit mode
 * and loads the plan on the single-thread executor through AddPlanTask. Clicks, text changes and
 * the intercept switch go to PlanEditClickListener, CharCountWatcher and SwitchCheckListener
 * variants. savePlan writes the result, updating when plan was loaded and inserting otherwise, and
 * onDestroy shuts the executor down.
 */
package com.lorvolia.app;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.database.AppDatabase_Impl;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.GuardAppUtils;
import app.core.DailyPlanDao;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddPlanActivity extends AppCompatActivity {

    public EditText titleInput;
    public EditText noteInput;
    public TextView headerText;
    public int initialDay;
    public int planDay;
    /**
     * Starts at 3 and is shown through updatePriorityView.
     */
    public int priority = 3;
    public boolean isActive = false;
    /**
     * -1 means a new plan; any other value is the id of the row to edit.
     */
    public long planId = -1;
    /**
     * A single thread, so tasks given to it run one at a time in order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean saving = false;
    public boolean titleChanged = false;
    public boolean noteChanged = false;
    /**
     * The loaded row, or null for a new plan; savePlan chooses update or insert by this.
     */
    public DailyPlan plan;
    /**
     * True only while AddPlanTask fills the switch from a loaded plan, so SwitchCheckListener
     * does not treat that as a user change.
     */
    public boolean updatingSwitch = false;

    public TextView dayLabel;
    public TextView weekLabel;
    public TextView dateText;
    public TextView priorityText;
    public SwitchCompat interceptSwitch;
    public TextView hintText;
    public boolean interceptEnabled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(2131427357);
        // Without this capability the intercept hint below is shown.
        interceptEnabled = GuardAppUtils.hasCapability(ProAction.TODAY_PLAN_INTERCEPT);

        GuardAppUtils.applyTopInsets(findViewById(2131231463));
        GuardAppUtils.applyBottomInsets(findViewById(2131231338));

        titleInput = (EditText) findViewById(2131231017);
        noteInput = (EditText) findViewById(2131231014);
        dayLabel = (TextView) findViewById(2131231540);
        weekLabel = (TextView) findViewById(2131231517);
        dateText = (TextView) findViewById(2131231498);
        priorityText = (TextView) findViewById(2131231522);
        interceptSwitch = (SwitchCompat) findViewById(2131231416);
        hintText = (TextView) findViewById(2131231587);
        headerText = (TextView) findViewById(2131231539);

        findViewById(2131231105).setOnClickListener(new PlanEditClickListener(this, 0));
        findViewById(2131230853).setOnClickListener(new PlanEditClickListener(this, 1));

        TextView reqLabel = (TextView) findViewById(2131231541);
        SpannableString ss = new SpannableString("* 准备做什么？");
        // Colors only the first character, the asterisk, so the rest of the label keeps its normal
        // color.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#EF4444")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        reqLabel.setText(ss);

        hintText.setVisibility(interceptEnabled ? View.GONE : View.VISIBLE);

        // Both day fields start equal; a missing extra means today in DateUtils.systemZone.
        planDay = initialDay = getIntent().getIntExtra("planDay", DateUtils.toDateInt(LocalDate.now(DateUtils.systemZone)));
        planId = getIntent().getLongExtra("planId", -1);
        // Only an edit loads data; a new plan starts from the defaults above.
        if (planId != -1L) {
            headerText.setText("编辑计划");
            executor.execute(new AddPlanTask(this, 5));
        } else {
            headerText.setText("添加计划");
        }
        dateText.setText(DateUtils.formatDate(planDay));
        updateDateLabels();
        updatePriorityView();

        titleInput.addTextChangedListener(new CharCountWatcher(this, 0));
        noteInput.addTextChangedListener(new CharCountWatcher(this, 1));

        interceptSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 0));
        findViewById(2131230844).setOnClickListener(new PlanEditClickListener(this, 2));
        findViewById(2131230847).setOnClickListener(new PlanEditClickListener(this, 3));

        Button deleteBtn = (Button) findViewById(2131230845);
        // Deleting is offered only for a plan that already exists.
        deleteBtn.setVisibility(planId == -1L ? View.GONE : View.VISIBLE);
        deleteBtn.setOnClickListener(new PlanEditClickListener(this, 4));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Queued tasks still finish, but no new ones are accepted.
        executor.shutdown();
    }

    /**
     * A new plan is inserted as a new row, not completed, stamped with the current time; an edited
     * plan keeps its row (id, creation time, completion) and is written as an update. Must run off
     * the main thread, which assertNotMainThread enforces. endTransaction in finally rolls back a
     * failed insert.
     */
    public final void savePlan(AppDatabase db, String title, String note) {
        DailyPlan plan = new DailyPlan();
        plan.title = title;
        plan.note = note;
        plan.priority = priority;
        plan.planDay = planDay;
        plan.isCompleted = false;
        plan.isActive = isActive;
        plan.createTime = System.currentTimeMillis();
        DailyPlanDao planDao = db.dailyPlanDao();
        if (this.plan != null) {
            plan.id = this.plan.id;
            plan.isCompleted = this.plan.isCompleted;
            plan.createTime = this.plan.createTime;
            plan.completeTime = this.plan.completeTime;
            // DailyPlanDao.updatePlan writes through the update adapter.
            planDao.updatePlan(plan);
            return;
        }
        androidx.room.RoomDatabase roomDb = (AppDatabase_Impl) planDao.database;
        roomDb.assertNotMainThread();
        roomDb.beginTransaction();
        try {
            ((androidx.room.EntityInsertionAdapter) planDao.insertionAdapter).insert(plan);
            roomDb.setTransactionSuccessful();
        } finally {
            roomDb.endTransaction();
        }
    }

    /**
     * The day and weekday beside the date, in the plans tab's form: "今天 · 1月5日" and "星期一".
     */
    public final void updateDateLabels() {
        // Unpacks the day int, e.g. a value ending in 0307 gives month 3 and day 7.
        LocalDate date = LocalDate.of(planDay / 10000, planDay / 100 % 100, planDay % 100);
        String day = date.format(DateTimeFormatter.ofPattern("M月d日", Locale.CHINA));
        dayLabel.setText(date.equals(LocalDate.now()) ? "今天 · " + day : day);
        // With the Chinese locale, EEEE gives the full weekday name.
        weekLabel.setText(date.format(DateTimeFormatter.ofPattern("EEEE", Locale.CHINA)));
    }

    public final void updatePriorityView() {
        // Label and color both come from the same priority value, so they always match.
        priorityText.setText(GuardAppUtils.priorityLabel(priority));
        priorityText.setTextColor(GuardAppUtils.priorityColor(priority));
    }

}
