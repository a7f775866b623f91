/*
 * Handles two kinds of clicks on the auth screen, chosen by mode. Mode 0 validates the active
 * login form and passes the values to AuthActivity.submitAuthRequest. Any other mode flips
 * AuthActivity.loginByPasscode and asks the activity to redraw. Both paths read and write the
 * activity's public views and flags directly, and both ignore clicks that GuardAppUtils reports as
 * rapid. On each validation failure a toast is shown, and an AuthDelayedTask re-enables the submit
 * button one second later.
 */
package com.lorvolia.app;

import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.lorvolia.app.util.GuardAppUtils;


public final class AuthClickListener implements View.OnClickListener {
    public final int mode;
    public final AuthActivity activity;

    public AuthClickListener(AuthActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AuthActivity act = activity;
        switch (mode) {
            case 0:

                // A rapid click is dropped silently, with no toast and no change to the button.
                if (!GuardAppUtils.isRapidClick()) {
                    if (!act.agreeCheckBox.isChecked()) {
                        Toast.makeText(act, "请先阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The button is disabled before any field check. Every failing check below
                    // schedules its return through delayedRestore, while the submit path leaves it
                    // disabled here.
                    act.submitButton.setEnabled(false);

                    // Builds a random nickname prefix: one of ten words picked by Math.random()*10
                    // (index 0 to 9), followed by the current millis mod 100000 without padding.
                    // Millis ending in 00042 give the chosen word followed by "42".
                    String prefix = (
                            new String[]{"小太阳", "星辰", "大橘", "萌萌", "小尾巴", "小喵喵", "小萌新", "云朵", "小狐狸", "闪电侠"}[(int) (Math.random() * 10)] +

                            String.valueOf(System.currentTimeMillis() % 100000));

                    // 延时恢复提交按钮的可点击状态
                    Runnable delayedRestore = new AuthDelayedTask(act, 0);

                    // When loginByPasscode is true, the email and code fields are used and the
                    // request type is 2. Otherwise the single passcode field is used with type 1.
                    if (activity.loginByPasscode) {
                        // 模式2：邮箱+验证码
                        String email = activity.accountInput.getText().toString().trim();
                        String code = activity.codeInput.getText().toString().trim();

                        if (email.isEmpty()) {
                            Toast.makeText(act, "请输入邮箱", Toast.LENGTH_SHORT).show();
                            delayedRestore.run();
                            return;
                        }
                        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            Toast.makeText(act, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                            delayedRestore.run();
                            return;
                        }
                        if (code.isEmpty()) {
                            Toast.makeText(act, "请输入验证码", Toast.LENGTH_SHORT).show();
                            delayedRestore.run();
                            return;
                        }
                        if (!activity.agreeCheckBox.isChecked()) {
                            Toast.makeText(act, "请先阅读并同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
                            delayedRestore.run();
                            return;
                        }
                        activity.submitAuthRequest(2, email, code, prefix);
                    } else {
                        // 模式1：通行码登录
                        String code = activity.singleInput.getText().toString().trim();

                        if (code.isEmpty()) {
                            Toast.makeText(act, "请输入通行码", Toast.LENGTH_SHORT).show();
                            delayedRestore.run();
                            return;
                        }
                        // Only uppercase passes, and trim is the only normalization, so
                        // "AB-12CD-34EF-56GH" matches while "ab-12cd-34ef-56gh" fails.
                        if (!code.matches("^[A-Z]{2}-[A-Z0-9]{4}-[A-Z0-9]{4}-[A-Z0-9]{4}$")) {
                            Toast.makeText(act, "通行码格式错误", Toast.LENGTH_SHORT).show();
                            delayedRestore.run();
                            return;
                        }
                        if (!activity.agreeCheckBox.isChecked()) {
                            Toast.makeText(act, "请先同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
                            delayedRestore.run();
                            return;
                        }
                        // Type 1 sends the passcode as the first value and null as the second.
                        activity.submitAuthRequest(1, code, null, prefix);
                    }
                    return;
                }
                return;
            default:
                AuthActivity act2 = activity;
                if (GuardAppUtils.isRapidClick()) return;

                // The old flag decides which box is cleared: leaving the false state clears
                // singleInput, and leaving the true state clears codeInput. accountInput is kept
                // either way.
                boolean isPasscode = act2.loginByPasscode;
                act2.loginByPasscode = !isPasscode;
                // 切换模式时清空另一种模式的输入框
                if (!isPasscode) {
                    act2.singleInput.setText("");
                } else {
                    act2.codeInput.setText("");
                }
                // This must come after the flag flip so the views reflect the new mode.
                act2.refreshModeViews();
                return;
        }
    }
}
