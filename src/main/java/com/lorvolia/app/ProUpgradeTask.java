/*
 * Runnable that applies a membership-plan load result to the ProUpgradeActivity held by a
 * ProUpgradeCallback, chosen by the action index. Index 0 shows a network-error toast, index 1
 * selects the first loaded plan, and any other index reports failure. The integer codes passed to
 * applyState are the activity's own.
 */
package com.lorvolia.app;

import android.widget.Toast;

import app.image.MultiTypeAdapter;

import com.lorvolia.app.model.ProPlan;

/**
 * 会员中心商品加载结果处理。
 */
public final class ProUpgradeTask implements Runnable {

    public final int action;
    public final ProUpgradeCallback holder;

    public ProUpgradeTask(ProUpgradeCallback holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void run() {
        ProUpgradeCallback ctx = holder;
        switch (action) {
            case 0:
                // 网络异常
                ProUpgradeActivity n = ctx.activity;
                Toast.makeText(n, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                n.applyState(7);
                break;
            case 1:
                // 加载完成
                ProUpgradeActivity s = ctx.activity;
                // The first plan in the loaded list becomes the default selection; an empty list
                // is treated as a failed load.
                if (!s.featureItems.isEmpty()) {
                    ProPlan firstPlan = (ProPlan) s.featureItems.get(0);
                    s.selectedPlan = firstPlan;
                    MultiTypeAdapter adapter = s.planAdapter;
                    // The adapter's context field takes the selected plan's code, and the full
                    // refresh redraws every item against it.
                    adapter.context = firstPlan.code;
                    adapter.notifyDataSetChanged();
                    s.updatePurchaseButton();
                } else {
                    s.applyState(7);
                }
                s.applyState(3);
                break;
            default:
                // 加载失败
                ctx.activity.applyState(7);
                break;
        }
    }
}
