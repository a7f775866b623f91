/*
 * Handles dialog button taps by mode: mode 0 opens the login screen, mode 1 opens system
 * accessibility settings and then a floating guide on top of it, and other modes open guardian
 * settings only after the friend-supervision capability check passes.
 */
package com.lorvolia.app;

import android.content.Context;
import android.content.DialogInterface;

import com.lorvolia.app.model.ProAction;
import com.lorvolia.app.util.GuardAppUtils;

/**
 * 对话框按钮事件监听器。mode 区分不同弹窗的按钮行为。
 */
public final class GuideDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Context context;

    public GuideDialogClickListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // 打开登录页面
                UserSession.openAuthActivity(context);
                break;
            }
            case 1: {
                // 跳转无障碍设置
                Context ctx = context;
                try {
                    android.content.Intent settingsIntent = new android.content.Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    // NEW_TASK lets the intent start from a context that is not an activity, such
                    // as a service or application context.
                    settingsIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(settingsIntent);
                    // Started after the settings screen so the guide with the hint text appears
                    // above it.
                    android.content.Intent guideIntent = new android.content.Intent(ctx, FloatingGuideActivity.class);
                    guideIntent.putExtra("extra_hint", "操作指南：\n\n1. 找到【已下载的服务】\n2. 找到【轻变计划】并开启\n\n注意：无需开启【快捷方式】或【快速启动】");
                    guideIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(guideIntent);
                } catch (Exception intentEx) {
                    android.widget.Toast.makeText(ctx, "无法打开无障碍设置，请手动前往系统设置", android.widget.Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                // 朋友监督设置
                ProAction proKey = ProAction.FRIEND_SUPERVISION;
                Context ctx = context;
                // A false result from requireProAction stops here, so guardian settings never
                // opens without the capability.
                if (!GuardAppUtils.requireProAction(ctx, proKey)) return;
                android.content.Intent intent = new android.content.Intent(ctx, GuardianSettingsActivity.class);
                ctx.startActivity(intent);
                break;
            }
        }
    }
}
