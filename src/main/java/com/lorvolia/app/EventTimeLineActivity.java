/*
 * Shows today's events in a list. onCreate records the start of the current day in the system zone
 * and binds a MultiTypeAdapter to the items list. It then attaches a TimelineScrollListener and
 * starts the first query by running an InterceptEventLoader on AppDatabase.dbExecutor.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.DateUtils;
import com.lorvolia.app.util.GuardAppUtils;

import app.image.MultiTypeAdapter;
import app.ui.ClickDispatcher;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

/** 今日动态时间线页 */
public class EventTimeLineActivity extends AppCompatActivity {
    public MultiTypeAdapter adapter;
    public LinearLayout emptyView;
    public RecyclerView recyclerView;
    public long startOfDay;
    /**
     * This same list object is given to the adapter in onCreate.
     */
    public final ArrayList items = new ArrayList<>();
    public boolean loading = false;
    public boolean hasMore = true;
    public long lastLoadedTime = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_time_line);

        GuardAppUtils.applyTopInsets(findViewById(R.id.header_wrapper));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.main));

        TextView headerTitle = findViewById(R.id.header_title);
        headerTitle.setText("今日动态");

        ImageView headerBack = findViewById(R.id.header_back);
        headerBack.setOnClickListener(new ClickDispatcher(11, this));

        emptyView = findViewById(R.id.timeline_empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new MultiTypeAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // 计算今天 00:00:00 的毫秒时间戳
        ZoneId zoneId = DateUtils.systemZone;
        LocalDate today = LocalDate.now(zoneId);
        // Local midnight as epoch millis; in a UTC+8 zone, for example, it is 16:00 UTC of the
        // previous day. It is computed once, so it does not move if the screen stays open past
        // midnight.
        startOfDay = today.atStartOfDay(zoneId).toInstant().toEpochMilli();

        recyclerView.addOnScrollListener(new TimelineScrollListener(0, this));

        // 开启数据库查询
        AppDatabase database = AppDatabase.getInstance(this);
        // Set before dispatch, so the flag is already true from the moment the query is queued.
        loading = true;
        AppDatabase.dbExecutor.execute(new InterceptEventLoader(this, database, 0));
    }
}
