/*
 * Static help screen. It draws edge to edge and adjusts the title bar and page container for
 * system insets. It fills the title, usage steps, mode explanations and notes with fixed Chinese
 * text, and gives the back button a ClickDispatcher with code 18.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.app.util.GuardAppUtils;

public class UsageNoticeActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        // EdgeToEdge is enabled before super.onCreate and setContentView, so the window is
        // configured before content is attached.
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_usage_notice);
        GuardAppUtils.applyTopInsets(findViewById(R.id.id_title_container));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.page_container_layout));
        TextView headerTitleView = findViewById(R.id.id_titlebar_text);
        ImageView backButton = findViewById(R.id.id_back_button);
        TextView modeContentView = findViewById(R.id.mode);
        TextView guidanceContentView = findViewById(R.id.guidance_text);
        TextView noteContentView = findViewById(R.id.notes);
        headerTitleView.setText("使用须知");
        backButton.setOnClickListener(new app.ui.ClickDispatcher(18, this));
        guidanceContentView.setText("1. 开启权限\n2. 添加你希望拦截的应用\n3. 点击已添加的应用单独设置拦截强度\n4. 长按删除");
        // Display text only: it describes a low-sensitivity and a high-sensitivity interception
        // mode with their trade-offs, and no setting changes here.
        modeContentView.setText("【低灵敏模式】\n在设定时间内（如 5 分钟）切换应用不会触发，只在时间结束或熄屏再亮屏后才提醒。\n优点：使用更顺畅，不容易被打断（如回复微信后回到小红书不会重复弹）。\n缺点：提醒次数减少，自律效果相对弱一些\n\n"
                + "【高灵敏模式】\n只要重新打开被拦截的应用（如小红书）都会触发：从桌面进入、从后台切回、熄屏再亮屏，或放行时间结束。\n优点：每次打开都会提醒，自律效果更强\n缺点：回微信、接电话等短暂离开后回来也会触发");
        noteContentView.setText("1. 节省时间为系统估算，仅供参考\n2. 第一次触发弹窗时，部分机型可能出现短暂卡顿，属正常现象\n3. 如拦截未生效，请先确认关键权限已开启，正常情况下应用会自动恢复拦截\n4. 辅助功能权限在应用被系统回收或手动划掉后台时可能失效，需手动重新开启");
    }
}
