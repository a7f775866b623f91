/*
 * Flips a compound button from a posted task, casting target whatever the kind is, so target must
 * always be a CompoundButton.
 */
package tasks;

import android.widget.CompoundButton;

/**
 * Posted view task. Kind 12 (and any other): toggles the app row's check box, so its
 * OnCheckedChangeListener records the choice.
 */
public final class ToggleTask implements Runnable {
    public final int kind;
    public final Object target;

    public ToggleTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((CompoundButton) target).toggle();
    }
}
