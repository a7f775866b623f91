/*
 * Builds the daily record screen: shows today's date, lists reminders loaded through GuardAppUtils
 * in a RecyclerView, and toggles an empty placeholder. One ReminderListener type serves both as
 * the adapter callback and as the activity-result callback. The records list is shared by
 * reference with the adapter, so it must be refilled in place and followed by notifyDataSetChanged
 * and updateEmptyView.
 */
package com.lorvolia.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.util.GuardAppUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.image.EntryListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 每日记录 Fragment — 显示当前日期和记录列表。
 */
public class DailyRecordFragment extends androidx.fragment.app.Fragment {

    public TextView dateText;
    public RecyclerView recyclerView;
    public LinearLayout emptyView;
    public EntryListAdapter adapter;
    /**
     * Final and handed straight to the adapter, so the adapter always sees this same list; only
     * its contents change.
     */
    public final ArrayList records = new ArrayList<>();
    public ActivityResultLauncher calendarLauncher;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_daily_record, container, false);

        GuardAppUtils.applyTopInsets(v.findViewById(R.id.header));

        dateText = v.findViewById(R.id.date_text);
        recyclerView = v.findViewById(R.id.recycler_view);
        emptyView = v.findViewById(R.id.empty_view);

        // 显示当前日期
        String today = new SimpleDateFormat("yyyy年MM月dd日（EEEE）", Locale.CHINA).format(new Date());
        dateText.setText(today);

        // RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        adapter = new EntryListAdapter(records, new ReminderListener(this));
        recyclerView.setAdapter(adapter);

        v.findViewById(R.id.btn_calendar).setOnClickListener(new ActionClickListener(this, 0));
        v.findViewById(R.id.btn_write_to_calendar).setOnClickListener(new ActionClickListener(this, 1));

        // 注册 Activity 结果回调
        calendarLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ReminderListener(this));

        // 加载提醒
        records.clear();
        records.addAll(GuardAppUtils.loadReminders(requireContext()));
        adapter.notifyDataSetChanged();
        updateEmptyView();

        return v;
    }

    /**
     * Only checks emptiness, so it must be called after every change to records for the
     * placeholder to stay correct.
     */
    public final void updateEmptyView() {
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
