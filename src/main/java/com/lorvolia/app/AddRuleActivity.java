/*
 * Screen for a rule that pairs two apps, A and B, each picked through its own activity-result
 * launcher whose result goes to AddRuleResultCallback 0 or 1. loadAppIcon shows each chosen app's
 * icon. When started with a ruleId, the existing rule is loaded on AppDatabase.dbExecutor through
 * ScreenTask variant 3, and row A is locked so only app B can change. The remaining clicks go to
 * AddRuleClickListener variants.
 */
package com.lorvolia.app;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import com.lorvolia.app.database.AppDatabase;
import com.lorvolia.app.util.GuardAppUtils;
import androidx.core.content.ContextCompat;

public class AddRuleActivity extends AppCompatActivity {

    public TextView titleText;
    public TextView subtitleText;
    public LinearLayout ruleRowA;
    public LinearLayout ruleRowB;
    public TextView confirmButton;
    /**
     * -1 means a new rule.
     */
    public int ruleId = -1;
    public LinearLayout vendorRow;
    public String packageNameB;
    public String appNameB;
    public String packageNameA;
    public String appNameA;
    public ActivityResultLauncher pickerLauncherA;
    public ActivityResultLauncher pickerLauncherB;
    public ImageView iconA;
    public ImageView iconB;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        androidx.activity.EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(2131427358);

        GuardAppUtils.applyTopInsets(findViewById(2131231463));
        GuardAppUtils.applyBottomInsets(findViewById(2131231338));

        ((TextView) findViewById(2131231539)).setText("从娱乐到成长");
        ((ImageView) findViewById(2131231105)).setOnClickListener(new AddRuleClickListener(this, 0));

        titleText = (TextView) findViewById(2131231532);
        subtitleText = (TextView) findViewById(2131231535);
        iconA = (ImageView) findViewById(2131231110);
        iconB = (ImageView) findViewById(2131231111);
        ruleRowA = (LinearLayout) findViewById(2131231133);
        ruleRowB = (LinearLayout) findViewById(2131231134);
        confirmButton = (TextView) findViewById(2131230853);

        if (getIntent() != null && getIntent().hasExtra("ruleId")) {
            ruleId = getIntent().getIntExtra("ruleId", -1);
            AppDatabase db = AppDatabase.getInstance(this);
            // Loaded off the main thread on the database executor.
            AppDatabase.dbExecutor.execute(new ScreenTask(this, db, ruleId, 3));
        }

        // Launchers are registered in onCreate, before the activity starts, as the activity result
        // API requires.
        pickerLauncherA = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AddRuleResultCallback(this, 0));

        pickerLauncherB = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AddRuleResultCallback(this, 1));
        // Editing an existing rule keeps app A fixed: the row is disabled, its listener removed,
        // the title recolored and the icon dimmed to half opacity.
        if (ruleId > 0) {
            ruleRowA.setEnabled(false);
            ruleRowA.setOnClickListener(null);
            titleText.setTextColor(ContextCompat.getColor(this, 2131034215));
            iconA.setAlpha(0.5f);
        } else {
            ruleRowA.setOnClickListener(new AddRuleClickListener(this, 1));
        }
        ruleRowB.setOnClickListener(new AddRuleClickListener(this, 2));
        confirmButton.setOnClickListener(new AddRuleClickListener(this, 3));

        vendorRow = (LinearLayout) findViewById(2131231132);
        String brand = Build.BRAND;
        // A missing brand falls back to a vendor outside the list below, so the vendor row stays
        // hidden.
        String vendor = brand != null ? brand.toLowerCase() : "xiaomi";
        // Map sub-brands to their parent vendor
        switch (vendor) {
            case "oneplus": vendor = "oppo"; break;
            case "realme": vendor = "oppo"; break;
            case "iqoo": vendor = "vivo"; break;
            case "poco": vendor = "xiaomi"; break;
            case "honor": vendor = "huawei"; break;
            default: break;
        }
        // After mapping, the vendor row is shown only for the listed vendor families.
        boolean showVendor = vendor.equals("huawei") || vendor.equals("honor") || vendor.equals("oppo") || vendor.equals("meizu") || vendor.equals("vivo");
        vendorRow.setVisibility(showVendor ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(2131231520)).setOnClickListener(new AddRuleClickListener(this, 4));
    }

    /**
     * Any failure (null or empty package, package not installed, other exception) shows the
     * default drawable instead.
     */
    public final void loadAppIcon(String pkg, ImageView iconView) {
        try {
            Drawable icon = null;
            if (pkg != null && !pkg.isEmpty()) {
                try {
                    icon = getPackageManager().getApplicationIcon(pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setImageResource(2131165414);
            }
        } catch (Exception e) {
            iconView.setImageResource(2131165414);
        }
    }

}
