/*
 * Hosts five bottom tabs in one container and switches between them with showTab. createTab makes
 * each tab's fragment the first time it is needed and stores it in tabs, so returning to a tab
 * reuses the same instance. currentTab records the index on screen and starts at -1, which matches
 * no tab, so the showTab(0) in onCreate always runs.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * 主界面：底部五个标签页，首页、计划、规则、记录与我的。
 */
public class MainActivity extends AppCompatActivity {

    public static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_plan, R.id.tab_rules, R.id.tab_record, R.id.tab_profile};
    public final Fragment[] tabs = new Fragment[TAB_IDS.length];
    public int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> showTab(index));
        }
        showTab(0);
    }

    /**
     * Index 2 maps to RecordListFragment and 3 to DailyRecordFragment, and any index above 3 falls
     * through to ProfileFragment.
     */
    public Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new PlanFragment();
            case 2:
                return new RecordListFragment();
            case 3:
                return new DailyRecordFragment();
            default:
                return new ProfileFragment();
        }
    }

    public void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
        }
        // commitNow applies the replacement before the button states and currentTab are updated
        // below, so both always match the fragment actually on screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, tabs[index]).commitNow();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
    }
}
