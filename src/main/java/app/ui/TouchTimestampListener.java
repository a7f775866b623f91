/*
 * Toggles the PopupDelegate popup on each finger lift and restamps popupActivatedAt, sharing that
 * time and popupDirty with DismissListener.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public final class TouchTimestampListener implements View.OnTouchListener {

    public final PopupDelegate owner;

    public TouchTimestampListener(final PopupDelegate owner){
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        final PopupDelegate self = owner;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long elapsed = System.currentTimeMillis() - self.popupActivatedAt;
            long ms = 300;
            // A lift more than 300 ms after the last popup event, or before it (negative elapsed),
            // clears popupDirty before toggling. For example, a dismissal at 1000 and a lift at
            // 1200 keep it set, while a lift at 1500 clears it.
            final boolean skipDelayed = elapsed < 0L || elapsed > ms;
            if (skipDelayed) { // 距上次弹出超过 300ms
                self.popupDirty = false;
            }
            self.showHidePopup();
            self.popupDirty = true;
            self.popupActivatedAt = System.currentTimeMillis();
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
