/*
 * Sign-in screen that switches between a passcode form and an e-mail-plus-code form, and sends the
 * login request. onCreate binds the views and listeners, and a single FormTextWatcher is shared by
 * all three inputs. refreshModeViews then sets the visible group and the button's look.
 * submitAuthRequest shows the loading and enqueues the POST, and its result comes back through
 * ActivityHolder.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvolia.app.util.GuardAppUtils;

import app.image.ActionClickListener;

import okhttp3.FormBody;

/**
 * 登录页：通行码（XX-XXXX-XXXX-XXXX）或 邮箱 + 验证码，须勾选同意协议。
 * AuthClickListener 0 提交，1 切换方式；ActionClickListener 3 发送验证码。
 */
public class AuthActivity extends AppCompatActivity {

    /** true: e-mail + code; false (the start): passcode. */
    public boolean loginByPasscode = false;

    public EditText singleInput;
    public EditText accountInput;
    public EditText codeInput;
    public TextView sendCodeView;
    public View passcodeGroup;
    public View emailGroup;
    public TextView modeSwitchView;
    public CheckBox agreeCheckBox;
    public TextView agreementText;
    public Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        singleInput = findViewById(R.id.auth_passcode_input);
        accountInput = findViewById(R.id.auth_email_input);
        codeInput = findViewById(R.id.auth_code_input);
        sendCodeView = findViewById(R.id.auth_send_code);
        passcodeGroup = findViewById(R.id.auth_passcode_group);
        emailGroup = findViewById(R.id.auth_email_group);
        modeSwitchView = findViewById(R.id.auth_mode_switch);
        agreeCheckBox = findViewById(R.id.auth_agree_check);
        agreementText = findViewById(R.id.auth_agreement_text);
        submitButton = findViewById(R.id.auth_submit);

        submitButton.setOnClickListener(new AuthClickListener(this, 0));
        modeSwitchView.setOnClickListener(new AuthClickListener(this, 1));
        sendCodeView.setOnClickListener(new ActionClickListener(this, sendCodeView, 3));
        FormTextWatcher watcher = new FormTextWatcher(this, 0);
        singleInput.addTextChangedListener(watcher);
        accountInput.addTextChangedListener(watcher);
        codeInput.addTextChangedListener(watcher);
        // Tapping the plain part of the text toggles the checkbox; the two titles open the pages.
        GuardAppUtils.setupAgreementText(agreementText, "我已阅读并同意《用户协议》和《隐私政策》", this, true, new AuthDelayedTask(this, 1));
        // Called last because it reads the inputs and needs every view bound. The first pass shows
        // the passcode group, since the flag starts false.
        refreshModeViews();
    }

    /** Shows the inputs of the current way of login. */
    public void refreshModeViews() {
        // The two groups are always set to opposite visibility, so exactly one form shows.
        passcodeGroup.setVisibility(loginByPasscode ? View.GONE : View.VISIBLE);
        emailGroup.setVisibility(loginByPasscode ? View.VISIBLE : View.GONE);
        modeSwitchView.setText(loginByPasscode ? "使用通行码登录" : "使用邮箱验证码登录");
        updateSubmitState();
    }

    /** The submit button looks active once the current way's inputs are filled. */
    public void updateSubmitState() {
        // Only lengths are checked, so whitespace counts as filled. For example, in passcode mode
        // typing one character raises the alpha from 0.5 to 1.0.
        boolean filled = loginByPasscode
                ? accountInput.getText().length() > 0 && codeInput.getText().length() > 0
                : singleInput.getText().length() > 0;
        // Only the alpha changes and the button is not disabled here, so a tap with empty inputs
        // still reaches AuthClickListener 0.
        submitButton.setAlpha(filled ? 1.0f : 0.5f);
    }

    /**
     * type 1: passcode login (first = passcode); type 2: e-mail login (first = e-mail, second =
     * code). nickname names a new account. The answer goes to ActivityHolder kind 1, which posts
     * ResultRunnable (or AuthFailureTask) to this screen.
     */
    public void submitAuthRequest(int type, String first, String second, String nickname) {
        GuardAppUtils.showLoading(this, "登录中...");
        // type is sent as a string form field, and the remaining fields depend on it.
        FormBody.Builder body = new FormBody.Builder().add("type", String.valueOf(type));
        if (type == 1) {
            body.add("passcode", first);
        } else {
            body.add("email", first).add("code", second);
        }
        // nickname is sent for both types, and FormBody.Builder.add rejects null, so callers must
        // pass a string.
        body.add("nickname", nickname);
        // A new holder is made per request, and kind 1 falls to the default branch of onFailure
        // and onResponse.
        ApiClient.enqueuePost("https://www.service.example/api/v2/auth/login", body.build(), new ActivityHolder(this, 1));
    }

    /** Re-enables the submit button one second later. */
    public static void scheduleDelayed(AuthActivity activity) {
        // Creates AuthDelayedTask 0 and runs it on the calling thread.
        new AuthDelayedTask(activity, 0).run();
    }
}
