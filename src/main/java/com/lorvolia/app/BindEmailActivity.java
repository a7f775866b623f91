/*
 * Lets a signed-in user bind an e-mail in two steps: sendCode validates the address and asks for a
 * code, then submit sends the address and code together. Both steps share checkedEmail, which
 * writes its complaint into verifyText, and both drop rapid repeat clicks. cooldownTimer is the
 * only state that outlives a call. It is cancelled before a new one starts and in onDestroy.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.util.DispatchHolder;
import com.lorvolia.app.util.GuardAppUtils;

import okhttp3.FormBody;

/**
 * 绑定邮箱：发送验证码（BindEmailCallback，60 秒冷却 CooldownTimer 1），提交绑定
 * （DispatchHolder 23：成功则 ResultTask 更新 UserInfo.email，401 退出登录）。
 */
public class BindEmailActivity extends AppCompatActivity {

    public EditText emailInput;
    public EditText codeInput;
    public TextView sendCodeText;
    public TextView verifyText;
    public Button submitButton;
    public View loadingView;
    public CooldownTimer cooldownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When logged out, the activity opens the auth screen and closes before any layout is set.
        // None of the view fields are assigned then.
        if (!UserSession.isLoggedIn()) {
            UserSession.openAuthActivity(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_bind_email);
        emailInput = findViewById(R.id.bind_email_input);
        codeInput = findViewById(R.id.bind_code_input);
        sendCodeText = findViewById(R.id.bind_send_code);
        verifyText = findViewById(R.id.bind_verify_text);
        submitButton = findViewById(R.id.bind_submit);
        loadingView = findViewById(R.id.bind_loading);
        findViewById(R.id.bind_back).setOnClickListener(v -> finish());
        sendCodeText.setOnClickListener(v -> sendCode());
        submitButton.setOnClickListener(v -> submit());
    }

    /** The e-mail, or null after showing why it is not usable. */
    public String checkedEmail() {
        String email = emailInput.getText().toString().trim();
        // Empty input is tested separately only to pick the message. For example, "abc" fails the
        // pattern and shows 邮箱格式不正确.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            verifyText.setText(email.isEmpty() ? "请输入邮箱" : "邮箱格式不正确");
            verifyText.setVisibility(View.VISIBLE);
            return null;
        }
        // Hides an earlier complaint once the address is valid.
        verifyText.setVisibility(View.GONE);
        return email;
    }

    /** The answer goes to BindEmailCallback (PostedTask kind 4 on the UI thread). */
    public void sendCode() {
        if (GuardAppUtils.isRapidClick()) return;
        String email = checkedEmail();
        if (email == null) return;
        // Blocks a second send while this one is in flight. The same object serves as both
        // callbacks of the request.
        sendCodeText.setClickable(false);
        BindEmailCallback callback = new BindEmailCallback(this);
        ApiClient.enqueuePostWithCallback("https://www.service.example/api/v2/email/send-code",
                new FormBody.Builder().add("email", email).build(), callback, callback);
    }

    /** Starts the 60 s cooldown of the send-code text after a code went out. */
    public void startCooldown() {
        // Cancelling the old timer keeps two countdowns from writing to sendCodeText at once.
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
        cooldownTimer = new CooldownTimer(this, 1);
        cooldownTimer.start();
    }

    public void submit() {
        if (GuardAppUtils.isRapidClick()) return;
        String email = checkedEmail();
        if (email == null) return;
        String code = codeInput.getText().toString().trim();
        // Only emptiness is checked here; the server decides whether the code is right.
        if (code.isEmpty()) {
            verifyText.setText("请输入验证码");
            verifyText.setVisibility(View.VISIBLE);
            return;
        }
        // Unlike sendCode, the second callback carries the address, so the success path has it
        // without reading the input again.
        ApiClient.enqueuePostWithCallback("https://www.service.example/api/v2/user/bind-email",
                new FormBody.Builder().add("email", email).add("code", code).build(),
                new BindEmailCallback(this), new DispatchHolder(email, this, 23));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cooldownTimer is still null if no code was sent, or if onCreate returned early for a
        // logged-out user.
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
    }
}
