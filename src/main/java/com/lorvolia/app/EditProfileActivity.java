/*
 * Profile editing screen for a logged-in user. onCreate redirects to login if needed and fills the
 * rows from the cached UserSession user info. It then requests fresh info through ApiClient with a
 * ProfileRequestCallback and registers result launchers whose results come back to
 * EditProfileResultCallback in modes 0 to 5. Avatar picking goes through AvatarPickTracker, which
 * onRequestPermissionsResult resumes. onResume repeats the login check and refreshes the e-mail.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.GuardAppUtils;

import androidx.activity.result.contract.ActivityResultContracts;
import helper.AvatarPickTracker;

// 资料编辑页
public class EditProfileActivity extends AppCompatActivity {

    public TextView signatureText;
    public TextView nicknameText;
    public View container;
    public TextView durationText;
    public TextView momentText;
    /** The bound e-mail; its row opens BindEmailActivity. */
    public TextView emailText;

    public Button saveButton;
    public ImageView avatarView;

    /**
     * Holds the trimmed nickname, kept as "" rather than null.
     */
    public String nickname = "";
    public String avatarUrl = null;
    /**
     * Average duration in minutes; 0 shows an empty row.
     */
    public int avgDurationMin = 0;
    /** Shown while the profile save is in flight (ProfileRequestCallback as ActionCallback). */
    public View loadingView;

    public ActivityResultLauncher avgDurationLauncher;
    public ActivityResultLauncher nicknameLauncher;
    public ActivityResultLauncher cropLauncher;
    public ActivityResultLauncher shiningMomentLauncher;
    public ActivityResultLauncher reminderLauncher;
    public AvatarPickTracker avatarPickTracker;

    /**
     * Returns "" for null or "", otherwise the trimmed value. For example, "  Ann " gives "Ann"
     * and "   " gives "".
     */
    public static String nonNullText(String value) {
        if (TextUtils.isEmpty(value)) return "";
        return value.trim();
    }

    /**
     * Zero or negative gives "", so 30 gives "30 分钟" and 0 gives an empty label.
     */
    public static String formatDuration(int minutes) {
        if (minutes > 0) return minutes + " 分钟";
        return "";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // 未登录时跳转登录页
        if (!UserSession.isLoggedIn()) {
            UserSession.openAuthActivity(this);
            finish();
            return;
        }

        setContentView(R.layout.activity_edit_profile);

        GuardAppUtils.applyTopInsets(findViewById(R.id.header_wrapper));
        GuardAppUtils.applyBottomInsets(findViewById(R.id.main));

        TextView headerTitle = findViewById(R.id.header_title);
        headerTitle.setText("编辑资料");

        ImageView headerBack = findViewById(R.id.header_back);
        // ProfileEditClickListener modes used in this method: 0 back, 4 nickname, 5 duration, 6
        // moment, 1 signature, 7 e-mail, 2 avatar, 3 save.
        headerBack.setOnClickListener(new ProfileEditClickListener(this, 0));

        container = findViewById(R.id.edit_scroll_area);
        avatarView = findViewById(R.id.avatar_image);
        saveButton = findViewById(R.id.save_btn);
        loadingView = findViewById(R.id.profile_loading);

        LinearLayout nicknameRow = findViewById(R.id.row_nickname);
        nicknameText = findViewById(R.id.text_nickname);
        nicknameRow.setOnClickListener(new ProfileEditClickListener(this, 4));

        LinearLayout durationRow = findViewById(R.id.row_duration);
        durationText = findViewById(R.id.text_duration);
        durationRow.setOnClickListener(new ProfileEditClickListener(this, 5));

        LinearLayout momentRow = findViewById(R.id.row_proud);
        momentText = findViewById(R.id.text_proud);
        momentRow.setOnClickListener(new ProfileEditClickListener(this, 6));

        LinearLayout bioRow = findViewById(R.id.row_signature);
        signatureText = findViewById(R.id.text_signature);
        bioRow.setOnClickListener(new ProfileEditClickListener(this, 1));

        emailText = findViewById(R.id.text_email);
        findViewById(R.id.row_email).setOnClickListener(new ProfileEditClickListener(this, 7));

        avatarView.setOnClickListener(new ProfileEditClickListener(this, 2));
        saveButton.setOnClickListener(new ProfileEditClickListener(this, 3));

        // May be null; the rows then keep their layout defaults and nickname stays "".
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            nickname = nonNullText(userInfo.nickname);
            avgDurationMin = userInfo.avgDurationMin;

            nicknameText.setText(nickname);
            durationText.setText(formatDuration(avgDurationMin));
            signatureText.setText(userInfo.signature);
            momentText.setText(userInfo.shiningMoment);

            // The avatar is loaded by user id together with the full avatar value from the cached
            // info.
            GuardAppUtils.loadAvatar(this, avatarView, UserSession.getUserId(), userInfo.avatarFull);
        }

        // Fetched even when cached info exists; ProfileRequestCallback mode 4 handles the
        // response.
        ApiClient.enqueueGet("https://www.app.example/api/v2/user/info", new ProfileRequestCallback(this, 4));

        // registerForActivityResult must run before the activity is started, which is why every
        // launcher is registered here in onCreate.
        cropLauncher = (ActivityResultLauncher) registerForActivityResult(
                new com.canhub.cropper.CropImageContract(),
                new EditProfileResultCallback(this, 0));

        ActivityResultLauncher localSignatureLauncher = (ActivityResultLauncher) registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EditProfileResultCallback(this, 1));
        // This launcher is passed only to AvatarPickTracker, and its results reach
        // EditProfileResultCallback mode 1. The tracker's callback is a ProfileRequestCallback,
        // which the cast in onRequestPermissionsResult relies on.
        avatarPickTracker = new AvatarPickTracker(this, localSignatureLauncher, new ProfileRequestCallback(this, 1), 11);

        nicknameLauncher = (ActivityResultLauncher) registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EditProfileResultCallback(this, 2));

        avgDurationLauncher = (ActivityResultLauncher) registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EditProfileResultCallback(this, 3));

        shiningMomentLauncher = (ActivityResultLauncher) registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EditProfileResultCallback(this, 4));

        reminderLauncher = (ActivityResultLauncher) registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new EditProfileResultCallback(this, 5));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AvatarPickTracker currentTracker = this.avatarPickTracker;
        // Only request code 2001 is handled; other results stop after the super call.
        if (requestCode != 2001) return;

        // An empty results array, as on a cancelled request, counts as denied. So does any first
        // result other than PERMISSION_GRANTED (0).
        if (grantResults.length <= 0 || grantResults[0] != 0) {
            // The toast context comes from the tracker's callback, the ProfileRequestCallback
            // built in onCreate.
            Toast.makeText(((ProfileRequestCallback) currentTracker.callback).activity, "未授予访问相册权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // When permission is granted, the tracker continues the pick it started.
        AvatarPickTracker.onPermissionGranted(currentTracker);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // There is no return after finish, but the e-mail update below also requires a login, so
        // it is skipped.
        if (!UserSession.isLoggedIn()) {
            UserSession.openAuthActivity(this);
            finish();
        }
        // Also after BindEmailActivity returns.
        if (emailText != null && UserSession.isLoggedIn()) emailText.setText(UserSession.getUserInfo().email);
    }
}
