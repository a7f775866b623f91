/*
 * Puts a settings switch back after a failed save, with mode choosing only the toast: 0 reports a
 * network error and any other value a save failure. The listener is detached while the switch is
 * reset and reattached afterwards, so restoring the old state does not fire the change handler and
 * start another save.
 */
package com.lorvolia.app;

import android.widget.CompoundButton;
import android.widget.Toast;

import app.shim.CompositeHelper;

public final class SwitchRevertTask implements Runnable {
    public final int mode;
    public final CompositeHelper helper;
    public final CompoundButton button;
    public final int previousState;

    public SwitchRevertTask(CompositeHelper compositeHelper, CompoundButton compoundButton, int i, int i2) {
        this.mode = i2;
        this.helper = compositeHelper;
        this.button = compoundButton;
        // Stores the opposite of the value passed in: 1 gives 0, so the switch goes back to
        // unchecked, and 0 gives 1, so it goes back to checked.
        this.previousState = 1 - i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        boolean checked = true;
        int state = this.previousState;
        CompositeHelper compositeHelper = this.helper;
        CompoundButton compoundButton = this.button;
        if (mode != 0) {
            AdvancedSettingsActivity advancedSettingsActivity = (AdvancedSettingsActivity) compositeHelper.payload;
            Toast.makeText(advancedSettingsActivity, "保存失败", Toast.LENGTH_SHORT).show();
            if (state != 1) {
                checked = false;
            }
            SwitchCheckListener switchCheckListener = advancedSettingsActivity.postInterceptListener;
            compoundButton.setOnCheckedChangeListener(null);
            compoundButton.setChecked(checked);
            compoundButton.setOnCheckedChangeListener(switchCheckListener);
            return;
        }
        AdvancedSettingsActivity advancedSettingsActivity2 = (AdvancedSettingsActivity) compositeHelper.payload;
        Toast.makeText(advancedSettingsActivity2, "网络异常", Toast.LENGTH_SHORT).show();
        if (state != 1) {
            checked = false;
        }
        SwitchCheckListener switchCheckListener2 = advancedSettingsActivity2.postInterceptListener;
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(checked);
        compoundButton.setOnCheckedChangeListener(switchCheckListener2);
    }
}
