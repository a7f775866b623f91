/*
 * Builds the profile page. onCreateView binds the header views, fills them from UserSession and
 * attaches one SettingsClickListener per entry, each with its own numeric code. onResume reads
 * UserSession again and refills the same views, so changes made elsewhere appear when the page
 * returns; on first display it repeats the work of onCreateView. refreshUserInfo and showProStatus
 * read the userInfo field and the view fields, so they need onCreateView to have run first.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.GuardAppUtils;

/**
 * 个人页：展示昵称、头像与 PRO 状态，并挂载各设置入口。
 */

public class ProfileFragment extends Fragment {


    public ImageView avatarView;
    public TextView nicknameView;
    public TextView proBadgeView;
    public TextView validityView;
    public LinearLayout proCardLayout;
    public LinearLayout upgradeLayout;

    /**
     * Replaced in onResume; refreshUserInfo dereferences it, so it must be non-null whenever the
     * user is logged in.
     */
    public UserInfo userInfo;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        GuardAppUtils.applyTopInsets(view.findViewById(R.id.headerView));

        avatarView = view.findViewById(R.id.avatarView);
        nicknameView = view.findViewById(R.id.nicknameView);
        proBadgeView = view.findViewById(R.id.proBadgeView);
        validityView = view.findViewById(R.id.validityView);
        proCardLayout = view.findViewById(R.id.proCardLayout);
        upgradeLayout = view.findViewById(R.id.upgradeLayout);

        // Read before the login check so that the logged-in branch below has data to show.
        userInfo = UserSession.getUserInfo();

        // 初始化 UI
        if (!UserSession.isLoggedIn()) {
            showLoggedOut();
        } else {
            refreshUserInfo();
            showProStatus(userInfo);
        }

        // 各入口共用同一个监听类，按编号区分
        avatarView.setOnClickListener(new SettingsClickListener(this,0));

        view.findViewById(R.id.supportLayout).setOnClickListener(new SettingsClickListener(this,11));
        upgradeLayout.setOnClickListener(new SettingsClickListener(this,12));
        view.findViewById(R.id.myShareLayout).setOnClickListener(new SettingsClickListener(this,13));
        view.findViewById(R.id.historyLayout).setOnClickListener(new SettingsClickListener(this,14));

        view.findViewById(R.id.customThemeLayout).setOnClickListener(new SettingsClickListener(this,1));
        view.findViewById(R.id.customFloatingBgLayout).setOnClickListener(new SettingsClickListener(this,2));
        view.findViewById(R.id.customBgLayout).setOnClickListener(new SettingsClickListener(this,3));
        view.findViewById(R.id.clickCdLayout).setOnClickListener(new SettingsClickListener(this,4));
        view.findViewById(R.id.scrcpyCdLayout).setOnClickListener(new SettingsClickListener(this,5));

        view.findViewById(R.id.customQuoteLayout).setOnClickListener(new SettingsClickListener(this,6));
        view.findViewById(R.id.quoteStyleLayout).setOnClickListener(new SettingsClickListener(this,7));
        view.findViewById(R.id.powerModeLayout).setOnClickListener(new SettingsClickListener(this,8));
        view.findViewById(R.id.setValuesLayout).setOnClickListener(new SettingsClickListener(this,9));
        view.findViewById(R.id.dataManageLayout).setOnClickListener(new SettingsClickListener(this,10));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 每次回到本页都从 UserSession 重新读取昵称 / 头像 / PRO 信息
        if (!UserSession.isLoggedIn()) {
            showLoggedOut();
        } else {
            userInfo = UserSession.getUserInfo();
            refreshUserInfo();
            showProStatus(userInfo);
        }
    }

    public final void refreshUserInfo() {
        // A null nickname falls back to the logged-out label.
        nicknameView.setText(userInfo.nickname != null ? userInfo.nickname : "未登录");
        // Only a value starting with http, which also matches https, is loaded as a remote avatar;
        // null or any other value shows the default image.
        String url = userInfo.avatarFull != null && userInfo.avatarFull.startsWith("http")
                ? userInfo.avatarFull : null;
        if (url != null) {
            GuardAppUtils.loadAvatar(requireContext(), avatarView, UserSession.getUserId(), url);
        } else {
            avatarView.setImageResource(R.drawable.img_default_avatar);
        }
    }

    public final void showLoggedOut() {
        nicknameView.setText("未登录");
        avatarView.setImageResource(R.drawable.img_default_avatar);
        proBadgeView.setVisibility(View.GONE);
        validityView.setVisibility(View.GONE);
        // The upgrade entry is shown for a logged-out user without any PRO check.
        upgradeLayout.setVisibility(View.VISIBLE);
    }

    public final void showProStatus(UserInfo user) {
        // PRO state comes from GuardAppUtils, not from the user argument, which is used only for
        // the validity text.
        boolean isPro = GuardAppUtils.currentCapabilities().pro;
        boolean isLifetime = GuardAppUtils.isLifetime();

        // isLifetime only matters when PRO is on: non-PRO always gives 免费, PRO with lifetime gives
        // PRO · 永久, and other PRO users get PRO.
        String badge = !isPro ? "免费" :
                isLifetime ? "PRO · 永久" : "PRO";
        proBadgeView.setText(badge);
        proBadgeView.setVisibility(View.VISIBLE);

        String validity = GuardAppUtils.formatValidity(user.validTimestamp, user.validTime);
        // An empty validity string hides the row instead of leaving a blank line.
        if (!validity.isEmpty()) {
            validityView.setText(validity);
            validityView.setVisibility(View.VISIBLE);
        } else {
            validityView.setVisibility(View.GONE);
        }

        // 未开通 PRO 时显示升级入口
        if (isPro) {
            upgradeLayout.setVisibility(View.GONE);
            proBadgeView.setBackgroundResource(R.drawable.bg_vip_active);
        } else {
            upgradeLayout.setVisibility(View.VISIBLE);
            proBadgeView.setBackgroundResource(R.drawable.bg_vip_sort);
        }
        // The card's selected state tracks isPro on every call, alongside the badge background
        // chosen above.
        proCardLayout.setSelected(isPro);
    }

}
