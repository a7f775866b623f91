/*
 * Settings screen with extra actions, open only to logged-in users; anyone else is sent to the
 * login screen and the activity finishes before its layout is set. Buttons go to
 * AdvancedSettingsClickListener variants. The post-intercept switch starts from the user's
 * post_intercept value, and uploadUserConfig posts a new value to the server and passes the switch
 * and value to CompositeHelper for the reply.
 */
package com.lorvolia.app;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import com.lorvolia.app.model.UserInfo;
import com.lorvolia.app.util.GuardAppUtils;

import app.shim.CompositeHelper;

import java.util.ArrayList;

public class AdvancedSettingsActivity extends AppCompatActivity {

    public SwitchCheckListener postInterceptListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        if (!UserSession.isLoggedIn()) {
            UserSession.openAuthActivity(this);
            finish();
            // The return stops the rest of onCreate from running on a finishing activity.
            return;
        }
        setContentView(2131427359);

        GuardAppUtils.applyTopInsets(findViewById(2131231463));
        GuardAppUtils.applyBottomInsets(findViewById(2131231338));

        ((TextView) findViewById(2131231539)).setText("更多操作");
        ((ImageView) findViewById(2131231105)).setOnClickListener(new AdvancedSettingsClickListener(this, 0));

        ((Button) findViewById(2131230877)).setOnClickListener(new AdvancedSettingsClickListener(this, 1));
        findViewById(2131230903).setOnClickListener(new AdvancedSettingsClickListener(this, 2));
        SwitchCompat piSwitch = (SwitchCompat) findViewById(2131231422);
        UserInfo userInfo = UserSession.getUserInfo();
        // Without user info the value counts as 1, so the switch starts on.
        int piValue = userInfo != null ? userInfo.post_intercept : 1;
        // The state is set before the listener is attached, so showing the stored value never
        // triggers an upload.
        piSwitch.setChecked(piValue == 1);
        postInterceptListener = new SwitchCheckListener(this, 1);
        piSwitch.setOnCheckedChangeListener(postInterceptListener);

        findViewById(2131230905).setOnClickListener(new AdvancedSettingsClickListener(this, 3));
        ((Button) findViewById(2131230891)).setOnClickListener(new AdvancedSettingsClickListener(this, 4));
        ((Button) findViewById(2131230870)).setOnClickListener(new AdvancedSettingsClickListener(this, 5));
    }

    public final void uploadUserConfig(int postIntercept, CompoundButton allowSwitch) {
        // The value is sent as a decimal string, e.g. 0 becomes "0".
        String encodedKey = String.valueOf(postIntercept);

        // Form-encode the field name and value
        okhttp3.FormBody body = new okhttp3.FormBody.Builder().add("post_intercept", encodedKey).build();

        // The callback gets the switch and the value that was sent, so it can act on that switch
        // when the reply arrives.
        ApiClient.enqueuePost("https://www.focusplan.example/api/v2/user/userconfig", body, new CompositeHelper(this, allowSwitch, postIntercept));
    }

}
