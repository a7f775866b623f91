/*
 * Shows one week's behaviour report. onCreate wires the back, range, add-reminder and share
 * controls, creates the presenter and loads the current week. The range picked in the dialog maps
 * through weekTypes to the offset that loadReport hands to BehaviorReportPresenter. A reminder
 * needs calendar permissions. When they are granted only after asking, onRequestPermissionsResult
 * opens the same add dialog that a direct click would.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.model.BehaviorReportData;
import com.lorvolia.app.util.GuardAppUtils;

import app.ui.MultiCallback;

import java.util.List;

/**
 * 行为报告页，由每日记录页以 startActivityForResult 方式打开（Pro HIGH_DATA_STATISTICS）。
 * 打开时和选择查看周期后向后台取本周 / 上周的统计数据，在本页展示刷得最久和次数最多的时段；
 * 点分享时取分享链接，打开网页版报告。添加提醒成功后以 RESULT_OK 返回，每日记录页随之刷新提醒列表。
 */
public class BehaviorReportActivity extends AppCompatActivity {

    /**
     * The range dialog lists rangeLabels; the same index picks the week offset in weekTypes that
     * the report request sends as week_offset.
     */
    public final CharSequence[] rangeLabels = {"本周", "上周"};
    public final int[] weekTypes = {0, -1};
    /**
     * Current week offset, 0 or -1. Share sends this value, so it must follow the range last
     * picked.
     */
    public int weekType = 0;
    public TextView rangeText;
    public View loadingView;
    public List<BehaviorReportData.BreakdownItem> breakdownItems;
    public List<BehaviorReportData.BreakdownItem> topSlots;
    public BehaviorReportPresenter presenter;

    /**
     * One row per day, e.g. "2024-05-06  35 分钟". A null or empty list leaves a single "暂无数据" row.
     */
    public static void renderBreakdown(BehaviorReportActivity activity, List<BehaviorReportData.BreakdownItem> items, LinearLayout container, String unit) {
        // Clearing first lets the method run again for another week without stacking rows from the
        // previous one.
        container.removeAllViews();
        if (items == null || items.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText("暂无数据");
            container.addView(empty);
            return;
        }
        for (BehaviorReportData.BreakdownItem item : items) {
            TextView row = new TextView(activity);
            // The value is printed as it is, with the caller's unit after a space.
            row.setText(item.date + "  " + item.value + " " + unit);
            container.addView(row);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge is enabled before super.onCreate. The inset helpers below then pad the title
        // bar and bottom bar so content is not drawn under the system bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_behavior_report);
        GuardAppUtils.applyTopInsets(findViewById(R.id.titlebar));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.bottom));
        ((TextView) findViewById(R.id.title)).setText("行为报告");
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new BehaviorReportClickListener(this, 0));
        rangeText = findViewById(R.id.report_range);
        // Index 0 matches the initial weekType 0, so the label and the offset agree at start.
        rangeText.setText(rangeLabels[0]);
        rangeText.setOnClickListener(new BehaviorReportClickListener(this, 1));
        loadingView = findViewById(R.id.report_loading);
        findViewById(R.id.report_add_reminder).setOnClickListener(new BehaviorReportClickListener(this, 2));
        // The lambda reads presenter at click time, so assigning it on the next line is enough; no
        // click can arrive before onCreate returns.
        findViewById(R.id.report_share).setOnClickListener(v -> presenter.share(weekType));
        // The presenter must exist before loadReport, which calls into it directly.
        presenter = new BehaviorReportPresenter(this);
        loadReport(weekType);
    }

    public final void loadReport(int weekOffset) {
        presenter.load(weekOffset);
    }

    /**
     * BehaviorReportClickListener asks for the calendar permissions with code 1001; once both are
     * granted the reminder dialog opens, as a click with the permissions already held would.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored once super has handled them.
        if (requestCode != 1001) return;
        // An empty result array, as when the request is cancelled, leaves granted false and counts
        // as a refusal. Any entry other than 0 (PERMISSION_GRANTED) also refuses.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != 0) granted = false;
        }
        if (granted) {
            GuardAppUtils.showAddActionDialog(this, new MultiCallback(6, this));
        } else {
            Toast.makeText(this, "需要日历权限才能添加提醒", Toast.LENGTH_SHORT).show();
        }
    }
}
