/*
 * Drives the plans tab of the main screen and the plan editor it opens for a result, with each
 * test starting logged out and with an empty daily_plan table. open() and back() play the launch
 * and return of the editor by hand: open() records the request and stops the main screen, and
 * back() hands the editor's result to it and resumes it. shown() drains the plan thread and the
 * main looper before reading the list. The second test also runs the plan overlay service directly
 * and checks that a plan marked done there shows up in the tab.
 */
package com.lorvolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.image.WeekDayHolder;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.model.DailyPlan;
import com.lorvolia.app.util.BackgroundExecutors;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    BackendStub backend;
    ActivityController<MainActivity> controller;
    MainActivity main;
    PlanFragment plans;
    /**
     * The intent that launched the editor, kept so back() can return the result to the same
     * request.
     */
    Intent request;

    @Before
    public void setUp() throws Exception {
        backend = Screens.backend();
        // Logging out and clearing daily_plan gives every test the same empty start, whatever an
        // earlier test left.
        UserSession.logout(RuntimeEnvironment.getApplication());
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase().execSQL("DELETE FROM daily_plan");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Screens.click(main.findViewById(R.id.tab_plan));
        // tabs[1] holds the plans fragment once the plan tab has been clicked.
        plans = (PlanFragment) main.tabs[1];
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Taps a view of the plans tab that opens the plan editor for a result, and shows the editor. */
    AddPlanActivity open(View view) throws Exception {
        Screens.click(view);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The main screen is paused and stopped as it would be while the editor covers it.
        controller.pause().stop();
        return (AddPlanActivity) Screens.start(request);
    }

    /** The editor closed itself: its result goes back to the plans tab, which comes to the front again. */
    void back(AddPlanActivity editor) throws Exception {
        Screens.await(editor::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Restarting and resuming runs the tab's resume path, which reloads the list.
        controller.restart().start().resume();
    }

    /** The titles the plan list shows once the plan thread is done ("✓" marks a plan done). */
    List<String> shown() throws Exception {
        // Each round submits an empty task to PlanFragment.executor and waits for it, then runs
        // what was posted to the main looper. Three rounds leave room for work that goes from the
        // thread to the main looper and back.
        for (int i = 0; i < 3; i++) {
            PlanFragment.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> titles = new ArrayList<>();
        for (Object plan : plans.adapter.items) titles.add(((DailyPlan) plan).title + (((DailyPlan) plan).isCompleted ? " ✓" : ""));
        return titles;
    }

    /** Logs in, the test grants Pro on the server, and a second login brings the capabilities. */
    static void loginPro(BackendStub backend, String email) throws Exception {
        Screens.login(backend, email);
        // The capabilities arrive only with the second login, after the server grant.
        backend.grantPro(backend.userByEmail(email), 30);
        Screens.login(backend, email);
    }

    static View row(RecyclerView list, int position) {
        // A view holder exists only for a laid-out row, so the list is measured and laid out at an
        // exact 1080×1920 before the lookup.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    View planRow(int position) {
        return row(main.findViewById(R.id.plan_list), position);
    }

    @Test
    public void addsEditsCompletesAndDeletesPlansOfTheChosenDay() throws Exception {
        // A day tapped in the week strip is the day a new plan goes to.
        LocalDate today = LocalDate.now();
        // Cells run from Sunday at index 0, and getValue() runs from Monday 1 to Sunday 7. For a
        // Wednesday, getValue() is 3, so the cell is 4 (Thursday). For a Saturday, getValue() is
        // 6, so the cell is 0 (Sunday). The chosen day is never today.
        int cell = (today.getDayOfWeek().getValue() + 1) % 7;
        // today's cell is getValue() % 7, so the offset is cell minus it. Wednesday gives 4−3 =
        // +1, and Saturday gives 0−6 = −6, the Sunday of the same week.
        LocalDate other = today.plusDays(cell - today.getDayOfWeek().getValue() % 7);
        WeekDayHolder week = (WeekDayHolder) ((RecyclerView) main.findViewById(R.id.plan_week_list)).getChildViewHolder(
                row(main.findViewById(R.id.plan_week_list), plans.dateModel.centerPosition));
        Screens.click(week.dayViews[cell]);
        AddPlanActivity add = open(main.findViewById(R.id.plan_add_button));
        assertEquals(DateUtils.formatDate(DateUtils.toDateInt(other)), add.dateText.getText().toString());
        // Beside the date, its day and weekday as the plans tab writes them.
        assertEquals(other.getMonthValue() + "月" + other.getDayOfMonth() + "日", add.dayLabel.getText().toString());
        // The weekday characters are indexed by getValue()−1, Monday first.
        assertEquals("星期" + "一二三四五六日".charAt(other.getDayOfWeek().getValue() - 1), add.weekLabel.getText().toString());
        Screens.click(add.findViewById(R.id.btn_save));
        assertEquals("请输入计划标题", ShadowToast.getTextOfLatestToast());
        // This title is 21 characters, one over the limit, so saving is refused.
        add.titleInput.setText("一二三四五六七八九十一二三四五六七八九十一");
        Screens.click(add.findViewById(R.id.btn_save));
        assertEquals("计划标题最多20个字", ShadowToast.getTextOfLatestToast());
        add.titleInput.setText("读书");
        Screens.click(add.findViewById(R.id.btn_save));
        back(add);
        // The list still shows the chosen day, so the new plan appears.
        assertEquals(List.of("读书"), shown());

        // Opened, renamed and moved to today with the date picker: both days are current.
        AddPlanActivity edit = open(planRow(0));
        // The editor loads the plan in the background, so the test waits until the title is filled
        // in.
        Screens.await(() -> edit.titleInput.getText().toString().equals("读书"));
        edit.titleInput.setText("读完一章");
        Screens.click(edit.findViewById(R.id.btn_pick_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start from 0, hence the −1.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        Screens.click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("今天 · " + today.getMonthValue() + "月" + today.getDayOfMonth() + "日", edit.dayLabel.getText().toString());
        Screens.click(edit.findViewById(R.id.btn_save));
        back(edit);
        // oldPlanDay carries the day the plan moved from as a toDateInt value, so the tab can
        // refresh that day too.
        assertEquals(DateUtils.toDateInt(other), shadowOf(edit).getResultIntent().getIntExtra("oldPlanDay", 0));
        // The list still shows the old day, which is now empty.
        assertEquals(List.of(), shown());
        Screens.click(main.findViewById(R.id.plan_today_button));
        assertEquals(List.of("读完一章"), shown());

        // Ticked done in the list, then deleted in its editor.
        Screens.click(planRow(0).findViewById(R.id.planCheck));
        assertEquals(List.of("读完一章 ✓"), shown());
        AddPlanActivity delete = open(planRow(0));
        // Deleting needs the loaded plan, so the test waits for it first.
        Screens.await(() -> delete.plan != null);
        Screens.click(delete.findViewById(R.id.btn_delete));
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        back(delete);
        assertEquals(List.of(), shown());
    }

    @Test
    public void aPlanInTheInterceptOverlayIsMarkedDoneThere() throws Exception {
        // Without Pro the intercept switch opens the membership page and stays off.
        AddPlanActivity add = open(main.findViewById(R.id.plan_add_button));
        Screens.click(add.interceptSwitch);
        assertFalse(add.interceptSwitch.isChecked());
        assertEquals(ProUpgradeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // With Pro it turns on; a high priority is picked, and the plan is saved for today.
        loginPro(backend, "p@example.com");
        Screens.click(add.interceptSwitch);
        assertTrue(add.interceptSwitch.isChecked());
        Screens.click(add.findViewById(R.id.btn_pick_priority));
        // Item 0 of the priority list is the high priority.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("高优先级", add.priorityText.getText().toString());
        add.titleInput.setText("跑步");
        Screens.click(add.findViewById(R.id.btn_save));
        back(add);
        assertEquals(List.of("跑步"), shown());

        // A guarded app opens: the plan overlay lists today's plan; a tap marks it done.
        Intent intent = new Intent(main, PlanOverlayService.class).putExtra("package_name", "com.example.video").putExtra("app_name", "视频");
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<PlanOverlayService> overlay = Robolectric.buildService(PlanOverlayService.class, intent).create().startCommand(0, 1);
        PlanOverlayService service = overlay.get();
        // After the service's executor has loaded the plans and the main looper has run, the
        // progress reads done/total.
        service.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0/1", service.progressText.getText().toString());
        Screens.click(service.buttonContainer.getChildAt(0));
        assertEquals("1/1", service.progressText.getText().toString());
        // The tap's write runs on ioExecutor, so the test waits for it before the tab reloads the
        // list.
        BackgroundExecutors.ioExecutor.submit(() -> { }).get();
        overlay.destroy();
        controller.pause().stop().restart().start().resume();
        assertEquals(List.of("跑步 ✓"), shown());

        // A long press on the row deletes it after asking.
        planRow(0).performLongClick();
        Screens.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(List.of(), shown());
    }
}
