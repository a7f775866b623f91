/*
 * When the dropdown closes, marks the PopupDelegate popup as dirty and stamps the dismissal time
 * that TouchTimestampListener compares against its 300 ms window. It also unchecks the end icon.
 */
package app.ui;

import android.widget.AutoCompleteTextView;

public final class DismissListener implements AutoCompleteTextView.OnDismissListener {

    public final PopupDelegate owner;

    public DismissListener (final PopupDelegate delegateOwner) {
        owner = delegateOwner;
    }

    @Override
    public final void onDismiss() {
        PopupDelegate self = owner;
        self.popupDirty = true;
        self.popupActivatedAt = System.currentTimeMillis();
        self.setIconChecked(false);
    }
}
