/*
 * Focus listener shared by two delegates, with kind choosing how owner is cast. Kind 0 reruns
 * DropdownEndIconDelegate's visibility animation, and any other kind updates PopupDelegate's focus
 * state.
 */
package app.ui;

import android.view.View;

public final class FocusDispatcher implements View.OnFocusChangeListener {

    public final int kind;
    public final BaseEndIconDelegate owner;

    public FocusDispatcher (final BaseEndIconDelegate owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        switch (kind) {
            case 0 -> { // DropdownEndIconDelegate.focusListener
                DropdownEndIconDelegate self = (DropdownEndIconDelegate) owner;
                self.animateVisibility(self.hasFocusedText());
            }
            default -> { // PopupDelegate
                PopupDelegate self = (PopupDelegate) owner;
                // editTextFocused is stored before refreshIconState so the refresh sees the new
                // focus. Losing focus also unchecks the icon and clears popupDirty.
                self.editTextFocused = hasFocus;
                self.refreshIconState();
                if (!hasFocus) {
                    self.setIconChecked(false);
                    self.popupDirty = false;
                }
            }
        }
    }
}
