/*
 * Shows a short-lived feedback card over other apps, built from the cancel count, saved minutes
 * and app name passed in the start intent. Each start removes any earlier overlay window, adds a
 * new full-screen, transparent, non-focusable FrameLayout window, inflates the notice_panel card
 * into it and fades the card in near the bottom. The message text comes from a JSON array cached
 * in shared preferences, with built-in templates as the fallback. The card is dismissed by a click
 * or by a task posted 3500 ms later, and onDestroy removes the window and clears this service's
 * handler.
 */
package com.lorvolia.app;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolia.app.model.BadgeInfo;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.FadeOutController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedbackOverlayService extends Service {

    /**
     * Set in onStartCommand and read by removeOverlay. Both this and overlayView must be non-null
     * before a removal is tried.
     */
    public WindowManager windowManager;
    public       FrameLayout  overlayView;
    public       boolean      shown = false;
    public final Handler      handler = new Handler();

    /**
     * Exceptions from removeView are swallowed, so a view that is already detached still ends with
     * overlayView cleared and the method can be called repeatedly.
     */
    public final void removeOverlay() {
        if (windowManager != null && overlayView != null) {
            try { windowManager.removeView(overlayView); } catch (Exception ignored) {}
            overlayView = null;
        }
    }

    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeOverlay();
        // Passing null drops every pending callback and message on this handler. Nothing queued
        // here can run after the service is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one overlay window is kept: a repeated start replaces the previous window instead
        // of stacking another one.
        if (windowManager != null && overlayView != null) removeOverlay();

        final String runnableName = intent.getStringExtra("app_name");
        final int    cancelCount  = intent.getIntExtra("cancel_count", 0);
        final int    savedMinutes = intent.getIntExtra("saved_minutes", 0);

        // TYPE_APPLICATION_OVERLAY windows need the draw-over-apps permission, so without it the
        // service stops before touching the WindowManager.
        if (!Settings.canDrawOverlays(this)) { stopSelf(); return START_NOT_STICKY; }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayView = new FrameLayout(this);
        overlayView.setOnClickListener(new app.ui.ClickDispatcher(12, this));

        int layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // MATCH_PARENT in both directions makes the window cover the screen. FLAG_NOT_FOCUSABLE
        // leaves key input with the app underneath, and TRANSLUCENT keeps the uncovered area
        // see-through around the card.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(overlayView, params);

        FadeOutController c = new FadeOutController();
        final ViewGroup root       = overlayView;
        final tasks.RunnableTask onDismiss = new tasks.RunnableTask(15, this);
        long now = System.currentTimeMillis();
        // Ignore repeated requests within 800 ms or while a card is still showing
        if (now - c.shownAt < 800 || c.visible) return START_NOT_STICKY;
        c.shownAt = now; c.visible = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        c.overlayView = inflater.inflate(R.layout.notice_panel, root, false);
        TextView tv1 = c.overlayView.findViewById(R.id.tv1);
        TextView tv2 = c.overlayView.findViewById(R.id.tv2);
        TextView tv3 = c.overlayView.findViewById(R.id.tv3);
        tv1.setText(cancelCount + " 次");
        if (c.items == null) {
            SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            String str = prefs.getString("cachedFeedbackMessages", null);
            List<String> list = new ArrayList<>();
            if (str != null) {
                try {
                    JSONArray arr = new JSONArray(str);
                    for (int i = 0; i < arr.length(); i++) list.add(arr.optString(i));
                } catch (JSONException e) { e.printStackTrace(); }
            }
            if (list.isEmpty()) { list = Arrays.asList("你守住了 %d 分钟清醒", "刚刚赢回了 %d 分钟自己", "主动权 +%d 分钟，真不错", "%d 分钟没刷走，清醒真好"); }
            c.items = list;
        }
        int idx = FadeOutController.random.nextInt(c.items.size());
        String template = (String) c.items.get(idx);
        // Both placeholder styles are replaced. For example, a template containing %d with
        // savedMinutes 12 reads 12 in that spot, and the same holds for {x}.
        tv2.setText(template.replace("{x}", "" + savedMinutes).replace("%d", "" + savedMinutes));
        LinearLayout badgeRow   = c.overlayView.findViewById(R.id.llBadge);
        TextView tvBadgeTitle   = c.overlayView.findViewById(R.id.tvBadgeTitle);
        ImageView ivBadge       = c.overlayView.findViewById(R.id.ivBadge);
        // The first threshold met wins, checked from the highest down. For example, 42 fails 100
        // and 50 and matches 30, giving ic_badge_1. A count of 0 or below yields null, which hides
        // the badge row.
        BadgeInfo badge = cancelCount >= 100 ? new BadgeInfo("轻变大师", R.drawable.ic_badge_extreme)
                : cancelCount >= 50  ? new BadgeInfo("习惯锻造者", R.drawable.ic_badge_2)
                : cancelCount >= 30  ? new BadgeInfo("行为掌控者", R.drawable.ic_badge_1)
                : cancelCount >= 15  ? new BadgeInfo("自律种子", R.drawable.ic_badge_3)
                : cancelCount >= 7   ? new BadgeInfo("入门选手", R.drawable.ic_badge_4)
                : cancelCount >= 3   ? new BadgeInfo("稚嫩觉察", R.drawable.ic_badge_5)
                : cancelCount >= 1   ? new BadgeInfo("萌新尝试", R.drawable.ic_badge_0)
                : null;
        if (badge != null) {
            badgeRow.setVisibility(View.VISIBLE);
            ivBadge.setImageResource(badge.iconRes);
            // The badge title and the app name are joined with a full-width colon.
            tvBadgeTitle.setText(badge.title + "：" + runnableName);
        } else {
            badgeRow.setVisibility(View.GONE);
        }
        UserInfo user = UserSession.getUserInfo();
        String nickname = user != null ? user.shiningMoment : null;
        // A missing user, a null field or a whitespace-only value all hide the third line, so no
        // empty row is left in the card.
        if (nickname != null && !nickname.trim().isEmpty()) {
            tv3.setText(nickname);
            tv3.setVisibility(View.VISIBLE);
        } else {
            tv3.setVisibility(View.GONE);
        }
        // The activated flag marks tv1 so the pulse runs once per view. It grows to 1.3x in 120
        // ms, then the shrink-back animators are handed to a task posted 120 ms later so the two
        // halves play in sequence.
        if (!tv1.isActivated()) {
            tv1.setActivated(true);
            ObjectAnimator sx1 = ObjectAnimator.ofFloat(tv1, "scaleX", 1f, 1.3f);
            ObjectAnimator sy1 = ObjectAnimator.ofFloat(tv1, "scaleY", 1f, 1.3f);
            ObjectAnimator sx2 = ObjectAnimator.ofFloat(tv1, "scaleX", 1.3f, 1f);
            ObjectAnimator sy2 = ObjectAnimator.ofFloat(tv1, "scaleY", 1.3f, 1f);
            sx1.setDuration(120); sy1.setDuration(120); sx2.setDuration(120); sy2.setDuration(120);
            sx1.start(); sy1.start();
            c.handler.postDelayed(new PostedTask(sx2, sy2, tv1, 7), 120);
        }
        int dmWidth = getResources().getDisplayMetrics().widthPixels;
        int maxWidth = Math.round(TypedValue.applyDimension(1, 320, getResources().getDisplayMetrics()));
        int cardWidth = Math.min(maxWidth, (int)(dmWidth * 0.9f));
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(cardWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        clp.gravity     = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The 100 dp bottom margin (300 px at density 3) lifts the card above the bottom edge of
        // the screen.
        clp.bottomMargin = Math.round(TypedValue.applyDimension(1, 100, getResources().getDisplayMetrics()));
        c.overlayView.setLayoutParams(clp);
        c.overlayView.setAlpha(0f);
        c.overlayView.setTranslationY(30f);
        root.addView(c.overlayView);
        c.overlayView.animate().alpha(1f).translationY(0f).setDuration(300).start();
        c.overlayView.setOnClickListener(new MultiActionClickListener(c, root, onDismiss, 2));
        // The auto-hide task is stored on c.hideRunnable as well as posted, which keeps a
        // reference to it after it is queued for 3500 ms.
        c.hideRunnable = new PostedTask(c, root, onDismiss, 8);
        c.handler.postDelayed(c.hideRunnable, 3500);
        return START_NOT_STICKY;
    }

}
