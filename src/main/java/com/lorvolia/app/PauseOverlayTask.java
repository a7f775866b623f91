/*
 * Runs one UI step of PauseOverlayService, chosen by the action code set at construction; any code
 * above 3 hides the hint text. Each step reads or calls members of the service, so the service
 * must still hold its views and packageName when the task runs.
 */
package com.lorvolia.app;

import android.content.Intent;
import android.view.View;

/**
 * PauseOverlayService 的主线程任务，按 action 区分：
 * 结束会话 / 刷新标题 / 打开目标应用并停止服务 / 滑入 / 隐藏提示。
 */
public final class PauseOverlayTask implements Runnable {

    public final int action;
    public final PauseOverlayService service;

    public PauseOverlayTask(PauseOverlayService service, int action) {
        this.action = action;
        this.service = service;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                service.endSession(); return;
            }
            case 1: {
                service.titleText.setText(service.titleLine); return;
            }
            case 2: {
                try {
                    // getLaunchIntentForPackage returns null for a package with no launchable
                    // activity, and then nothing is opened.
                    Intent launch = service.getPackageManager()
                            .getLaunchIntentForPackage(service.packageName);
                    if (launch != null) {
                        // Starting an activity from a Service context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        service.startActivity(launch);
                    }
                } catch (Exception ignored) {}
                // This is outside the try, so the service stops even when the launch is skipped or
                // throws.
                service.stopSelf();
                return;
            }
            case 3: {
                PauseOverlayService.slideIn(service); return;
            }
            default:{
                service.hintText.setVisibility(View.INVISIBLE); return;
            }
        }
    }
}
